package com.allator.gateway.sms.eims;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * The wsdlLocation here is only used by the no-argument constructor; EimsSMS passes its own URL
 * instead.
 */
@WebServiceClient(name = "sms_gateway", targetNamespace = "http://tempuri.org/", wsdlLocation = "file:/Users/developer/Desktop/sms_gateway.asmx.wsdl")
public class SmsGateway
    extends Service
{

    private final static URL SMSGATEWAY_WSDL_LOCATION;
    private final static WebServiceException SMSGATEWAY_EXCEPTION;
    private final static QName SMSGATEWAY_QNAME = new QName("http://tempuri.org/", "sms_gateway");

    static {
        // The URL is resolved once when the class loads; a malformed URL is stored rather than
        // thrown, so class loading does not fail.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/Users/developer/Desktop/sms_gateway.asmx.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        SMSGATEWAY_WSDL_LOCATION = url;
        SMSGATEWAY_EXCEPTION = e;
    }

    /**
     * Throws the stored WebServiceException if the default URL was malformed.
     */
    public SmsGateway() {
        super(__getWsdlLocation(), SMSGATEWAY_QNAME);
    }

    /**
     * This is the constructor EimsSMS uses, with the service's own WSDL address.
     */
    public SmsGateway(URL wsdlLocation) {
        super(wsdlLocation, SMSGATEWAY_QNAME);
    }

    public SmsGateway(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return
     *     returns SmsGatewaySoap
     */
    @WebEndpoint(name = "sms_gatewaySoap")
    public SmsGatewaySoap getSmsGatewaySoap() {
        // Returns a SOAP 1.1 port; getSmsGatewaySoap12 returns the same interface bound to the
        // SOAP 1.2 endpoint.
        return super.getPort(new QName("http://tempuri.org/", "sms_gatewaySoap"), SmsGatewaySoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SmsGatewaySoap
     */
    @WebEndpoint(name = "sms_gatewaySoap")
    public SmsGatewaySoap getSmsGatewaySoap(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "sms_gatewaySoap"), SmsGatewaySoap.class, features);
    }

    /**
     * 
     * @return
     *     returns SmsGatewaySoap
     */
    @WebEndpoint(name = "sms_gatewaySoap12")
    public SmsGatewaySoap getSmsGatewaySoap12() {
        return super.getPort(new QName("http://tempuri.org/", "sms_gatewaySoap12"), SmsGatewaySoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SmsGatewaySoap
     */
    @WebEndpoint(name = "sms_gatewaySoap12")
    public SmsGatewaySoap getSmsGatewaySoap12(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "sms_gatewaySoap12"), SmsGatewaySoap.class, features);
    }

    /**
     * 
     * @return
     *     returns SmsGatewayHttpGet
     */
    @WebEndpoint(name = "sms_gatewayHttpGet")
    public SmsGatewayHttpGet getSmsGatewayHttpGet() {
        // This port uses a different interface whose operations return DataSet instead of the
        // any-wrapped result.
        return super.getPort(new QName("http://tempuri.org/", "sms_gatewayHttpGet"), SmsGatewayHttpGet.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SmsGatewayHttpGet
     */
    @WebEndpoint(name = "sms_gatewayHttpGet")
    public SmsGatewayHttpGet getSmsGatewayHttpGet(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "sms_gatewayHttpGet"), SmsGatewayHttpGet.class, features);
    }

    /**
     * 
     * @return
     *     returns SmsGatewayHttpPost
     */
    @WebEndpoint(name = "sms_gatewayHttpPost")
    public SmsGatewayHttpPost getSmsGatewayHttpPost() {
        return super.getPort(new QName("http://tempuri.org/", "sms_gatewayHttpPost"), SmsGatewayHttpPost.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SmsGatewayHttpPost
     */
    @WebEndpoint(name = "sms_gatewayHttpPost")
    public SmsGatewayHttpPost getSmsGatewayHttpPost(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "sms_gatewayHttpPost"), SmsGatewayHttpPost.class, features);
    }

    /**
     * Defers the stored URL failure until the default constructor is actually used.
     */
    private static URL __getWsdlLocation() {
        if (SMSGATEWAY_EXCEPTION!= null) {
            throw SMSGATEWAY_EXCEPTION;
        }
        return SMSGATEWAY_WSDL_LOCATION;
    }

}
