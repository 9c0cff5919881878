package com.allator.gateway.sms;

import com.allator.gateway.sms.eims.QueryBalanceResponse;
import com.allator.gateway.sms.eims.SMSReceiveResponse;
import com.allator.gateway.sms.eims.SmsGatewaySoap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Endpoint;

import standin.sms.SmsGatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** EimsSMS against the SMS gateway stand-in, reached through the JVM's HTTP proxy setting. */
public class EimsSMSTest {
    private SmsGatewayServer gateway;

    @Before
    public void proxyToTheGateway() {
        // The tests compare against counts read first, so they don't depend on the gateway
        // starting out empty.
        gateway = SmsGatewayServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(SmsGatewayServer.PORT));
    }

    @After
    public void noProxy() {
        // Cleared so that later code in the same JVM connects directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void sendsToTwoNumbersAndTheBalanceDropsByTwo() {
        // On success, getBalance returns the balance as a digit string, which is parsed here.
        int before = Integer.parseInt(EimsSMS.getBalance("demo", "demo-secret"));
        int sentBefore = gateway.messages().size();

        String sent = EimsSMS.send("demo", "demo-secret", "您的验证码是1234", "13800000001,13800000002");

        // The reply must be an XML declaration followed by one row per number, in order, each row
        // holding a numeric id and the number.
        assertTrue(sent, sent.matches("<\\?xml[^>]*\\?><sent><row><id>\\d+</id><to>13800000001</to></row>"
                + "<row><id>\\d+</id><to>13800000002</to></row></sent>"));
        // Index sentBefore + 1 is the second message recorded, the one sent to 13800000002.
        assertEquals("您的验证码是1234", gateway.messages().get(sentBefore + 1).content);
        assertEquals(String.valueOf(before - 2), EimsSMS.getBalance("demo", "demo-secret"));
        // Checks both the balance that EimsSMS reports and the server's own record.
        assertEquals(before - 2, gateway.balance("demo"));
    }

    @Test
    public void aWrongPasswordGivesTheErrorString() {
        int sentBefore = gateway.messages().size();
        String reply = EimsSMS.send("demo", "wrong", "您的验证码是1234", "13800000001");
        // Errors come back as "ERROR：<message>(<code>)。", and a wrong password gives the code -1.
        assertTrue(reply, reply.startsWith("ERROR：") && reply.endsWith("(-1)。"));
        assertTrue(EimsSMS.getBalance("demo", "wrong").startsWith("ERROR："));
        // A rejected send must not add a message to the gateway.
        assertEquals(sentBefore, gateway.messages().size());
    }

    /** A gateway whose status row holds no number: EimsSMS must read it as an error, not a success. */
    @Test
    public void aMalformedStatusIsAnError() throws Exception {
        // Port 0 lets the system pick a free port, and binding to the loopback address keeps the
        // server local.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Endpoint endpoint = Endpoint.create(new MalformedGateway());
        // Only the port is redirected, and the proxy host from @Before still applies, so the
        // context path must match the path EimsSMS requests.
        endpoint.publish(http.createContext("/sms_gateway.asmx"));
        http.start();
        // Overrides only the port; @After clears it afterwards.
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        try {
            // Because "OK?" is not a number, the status row's message "busy" is returned with the
            // code -1 rather than being treated as a success.
            assertEquals("ERROR：busy(-1)。", EimsSMS.send("demo", "demo-secret", "text", "13800000001"));
            assertEquals("ERROR：busy(-1)。", EimsSMS.getBalance("demo", "demo-secret"));
        } finally {
            endpoint.stop();
            http.stop(0);
        }
    }

    /**
     * endpointInterface makes the endpoint serve the SmsGatewaySoap operations, and the service,
     * port and namespace names set how it is published.
     */
    @WebService(serviceName = "sms_gateway", portName = "sms_gatewaySoap", targetNamespace = "http://tempuri.org/",
            endpointInterface = "com.allator.gateway.sms.eims.SmsGatewaySoap")
    public static class MalformedGateway implements SmsGatewaySoap {
        /** result/rows/row(status "OK?", message "busy"), row(id 1, to 13800000001) */
        private static Element rows() {
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element result = doc.createElement("result");
                Element rows = (Element) result.appendChild(doc.createElement("rows"));
                Element status = (Element) rows.appendChild(doc.createElement("row"));
                status.appendChild(doc.createElement("status")).setTextContent("OK?");
                status.appendChild(doc.createElement("message")).setTextContent("busy");
                Element row = (Element) rows.appendChild(doc.createElement("row"));
                row.appendChild(doc.createElement("id")).setTextContent("1");
                row.appendChild(doc.createElement("to")).setTextContent("13800000001");
                return result;
            } catch (Exception e) {
                // Turns a parser-setup failure into an unchecked exception, because the SOAP
                // methods below declare no checked exceptions.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public QueryBalanceResponse.QueryBalanceResult queryBalance(String regCode, String timeStamp, String sign) {
            QueryBalanceResponse.QueryBalanceResult r = new QueryBalanceResponse.QueryBalanceResult();
            // setAny carries the raw DOM element as the result's content, and both operations
            // answer with the same shape.
            r.setAny(rows());
            return r;
        }

        @Override
        public SMSReceiveResponse.SMSReceiveResult smsReceive(String regCode, String timeStamp, String sign,
                String content, String to) {
            SMSReceiveResponse.SMSReceiveResult r = new SMSReceiveResponse.SMSReceiveResult();
            r.setAny(rows());
            return r;
        }
    }
}
