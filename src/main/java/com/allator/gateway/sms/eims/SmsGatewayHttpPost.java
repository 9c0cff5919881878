/*
 * Declares the HTTP POST binding of the same two operations, SMSReceive and QueryBalance, and
 * SmsGateway.getSmsGatewayHttpPost returns it. As with the GET binding, the arguments are bare
 * parts named RegCode, TimeStamp, Sign, Content and To, all typed as schema strings. Each
 * operation returns the whole DataSet body. The caller still has to compute the sign over the
 * right fields before calling.
 */
package com.allator.gateway.sms.eims;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The port name must match the QName used in SmsGateway's HTTP POST getters, or the port cannot be
 * resolved.
 */
@WebService(name = "sms_gatewayHttpPost", targetNamespace = "http://tempuri.org/")
@XmlSeeAlso({
    // Pulls ObjectFactory into the JAXB context so the DataSet result can be unmarshalled.
    ObjectFactory.class
})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface SmsGatewayHttpPost {


    /**
     * 
     * @param regCode
     * @param timeStamp
     * @param sign
     * @param content
     * @param to
     * @return
     *     returns com.allator.gateway.sms.eims.DataSet
     */
    @WebMethod(operationName = "SMSReceive")
    @WebResult(name = "DataSet", targetNamespace = "http://tempuri.org/", partName = "Body")
    public DataSet smsReceive(
        @WebParam(name = "string", targetNamespace = "http://www.w3.org/2001/XMLSchema", partName = "RegCode")
        String regCode,
        @WebParam(name = "string", targetNamespace = "http://www.w3.org/2001/XMLSchema", partName = "TimeStamp")
        String timeStamp,
        @WebParam(name = "string", targetNamespace = "http://www.w3.org/2001/XMLSchema", partName = "Sign")
        String sign,
        @WebParam(name = "string", targetNamespace = "http://www.w3.org/2001/XMLSchema", partName = "Content")
        String content,
        @WebParam(name = "string", targetNamespace = "http://www.w3.org/2001/XMLSchema", partName = "To")
        String to);

    /**
     * 
     * @param regCode
     * @param timeStamp
     * @param sign
     * @return
     *     returns com.allator.gateway.sms.eims.DataSet
     */
    @WebMethod(operationName = "QueryBalance")
    @WebResult(name = "DataSet", targetNamespace = "http://tempuri.org/", partName = "Body")
    public DataSet queryBalance(
        @WebParam(name = "string", targetNamespace = "http://www.w3.org/2001/XMLSchema", partName = "RegCode")
        String regCode,
        @WebParam(name = "string", targetNamespace = "http://www.w3.org/2001/XMLSchema", partName = "TimeStamp")
        String timeStamp,
        @WebParam(name = "string", targetNamespace = "http://www.w3.org/2001/XMLSchema", partName = "Sign")
        String sign);

}
