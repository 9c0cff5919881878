/*
 * Declares the SOAP port that EimsSMS calls. Both operations are wrapped: JAX-WS fills the bean
 * named by RequestWrapper from the arguments, and from the bean named by ResponseWrapper it
 * returns the result field. Because those result types hold only an any element, the caller gets
 * raw DOM content and has to walk it itself, as EimsSMS does. Each operation sends its own
 * SOAPAction.
 */
package com.allator.gateway.sms.eims;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * SmsGateway's getSmsGatewaySoap and getSmsGatewaySoap12 both return this interface, for different
 * port names.
 */
@WebService(name = "sms_gatewaySoap", targetNamespace = "http://tempuri.org/")
@XmlSeeAlso({
    // Lists ObjectFactory so JAXB can bind the wrapper beans named in the annotations below.
    ObjectFactory.class
})
public interface SmsGatewaySoap {


    /**
     * 
     * @param regCode
     * @param timeStamp
     * @param sign
     * @return
     *     returns com.allator.gateway.sms.eims.QueryBalanceResponse.QueryBalanceResult
     */
    @WebMethod(operationName = "QueryBalance", action = "http://tempuri.org/QueryBalance")
    @WebResult(name = "QueryBalanceResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "QueryBalance", targetNamespace = "http://tempuri.org/", className = "com.allator.gateway.sms.eims.QueryBalance")
    @ResponseWrapper(localName = "QueryBalanceResponse", targetNamespace = "http://tempuri.org/", className = "com.allator.gateway.sms.eims.QueryBalanceResponse")
    public QueryBalanceResponse.QueryBalanceResult queryBalance(
        @WebParam(name = "RegCode", targetNamespace = "http://tempuri.org/")
        String regCode,
        @WebParam(name = "TimeStamp", targetNamespace = "http://tempuri.org/")
        String timeStamp,
        @WebParam(name = "Sign", targetNamespace = "http://tempuri.org/")
        String sign);

    /**
     * 
     * @param regCode
     * @param timeStamp
     * @param sign
     * @param content
     * @param to
     * @return
     *     returns com.allator.gateway.sms.eims.SMSReceiveResponse.SMSReceiveResult
     */
    @WebMethod(operationName = "SMSReceive", action = "http://tempuri.org/SMSReceive")
    @WebResult(name = "SMSReceiveResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "SMSReceive", targetNamespace = "http://tempuri.org/", className = "com.allator.gateway.sms.eims.SMSReceive")
    @ResponseWrapper(localName = "SMSReceiveResponse", targetNamespace = "http://tempuri.org/", className = "com.allator.gateway.sms.eims.SMSReceiveResponse")
    public SMSReceiveResponse.SMSReceiveResult smsReceive(
        @WebParam(name = "RegCode", targetNamespace = "http://tempuri.org/")
        String regCode,
        @WebParam(name = "TimeStamp", targetNamespace = "http://tempuri.org/")
        String timeStamp,
        @WebParam(name = "Sign", targetNamespace = "http://tempuri.org/")
        String sign,
        @WebParam(name = "Content", targetNamespace = "http://tempuri.org/")
        String content,
        @WebParam(name = "To", targetNamespace = "http://tempuri.org/")
        String to);

}
