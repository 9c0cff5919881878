/*
 * Stand-in for the remote SMS gateway that com.allator.gateway.sms.EimsSMS calls
 * (http://sms.gateway.i3km.com/sms_gateway.asmx), which can't be had: a SOAP service implementing
 * the project's own SmsGatewaySoap, published as a JAX-WS Endpoint on the JDK's HttpServer at
 * 127.0.0.1:8361, path /sms_gateway.asmx, its WSDL at /sms_gateway.asmx?wsdl. It sends no SMS: it
 * records each message in memory.
 *
 * EimsSMS keeps the gateway's address; the setting http.proxyHost=127.0.0.1 and
 * http.proxyPort=8361 sends its requests (WSDL fetch and SOAP call) here, and the HttpServer serves
 * such proxied requests by their path.
 *
 * Accounts (registration code, password, balance) come from /sms-accounts.json on the class path.
 * SMSReceive checks Sign = MD5(RegCode + TimeStamp + Content + To + password) and QueryBalance
 * Sign = MD5(RegCode + TimeStamp + password) (UTF-8, hex); SMSReceive records one message per
 * number in To (separated by commas) and debits one per number. Both answer, as the result's any
 * element, a status row and then the data rows, each child in its own element:
 * result/rows/row(status, message), then row(id, to) per number, or row(balance).
 * A wrong registration code or signature answers status -1, too small a balance -2, each with
 * its message.
 *
 * For tests: start() (once per JVM; returns the running one), stop() (frees the port; a later start()
 * begins again from the data file), messages(), balance(regCode).
 */
package standin.sms;

import com.allator.gateway.sms.eims.QueryBalanceResponse;
import com.allator.gateway.sms.eims.SMSReceiveResponse;
import com.allator.gateway.sms.eims.SmsGatewaySoap;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.ws.Endpoint;

@WebService(serviceName = "sms_gateway", portName = "sms_gatewaySoap", targetNamespace = "http://tempuri.org/",
        endpointInterface = "com.allator.gateway.sms.eims.SmsGatewaySoap")
public class SmsGatewayServer implements SmsGatewaySoap {
    public static final int PORT = 8361;

    private static SmsGatewayServer running;

    /** One message as the gateway accepted it for one number. */
    public static final class Message {
        public final String id;
        public final String regCode;
        public final String to;
        public final String content;

        Message(String id, String regCode, String to, String content) {
            this.id = id;
            this.regCode = regCode;
            this.to = to;
            this.content = content;
        }
    }

    private static final class Account {
        String regCode;
        String password;
        int balance;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private int nextId = 1;
    private HttpServer server;
    private Endpoint endpoint;

    private SmsGatewayServer() {
        try (Reader in = new InputStreamReader(SmsGatewayServer.class.getResourceAsStream("/sms-accounts.json"),
                StandardCharsets.UTF_8)) {
            for (Account account : new Gson().fromJson(in, Account[].class)) accounts.put(account.regCode, account);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized SmsGatewayServer start() {
        if (running == null) {
            SmsGatewayServer gateway = new SmsGatewayServer();
            try {
                gateway.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            gateway.endpoint = Endpoint.create(gateway);
            gateway.endpoint.publish(gateway.server.createContext("/sms_gateway.asmx"));
            gateway.server.start();
            running = gateway;
        }
        return running;
    }

    public void stop() {
        synchronized (SmsGatewayServer.class) {
            endpoint.stop();
            server.stop(0);
            if (running == this) running = null;
        }
    }

    /** Every message recorded so far, in order. */
    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    /** The balance of the account, or -1 if there is none. */
    public synchronized int balance(String regCode) {
        Account account = accounts.get(regCode);
        return account == null ? -1 : account.balance;
    }

    @Override
    public synchronized QueryBalanceResponse.QueryBalanceResult queryBalance(String regCode, String timeStamp, String sign) {
        Account account = accounts.get(regCode);
        Element rows;
        if (account == null || !md5(regCode + timeStamp + account.password).equalsIgnoreCase(sign)) {
            rows = reply(-1, "wrong registration code or signature");
        } else {
            rows = reply(0, "OK");
            row(rows, "balance", String.valueOf(account.balance));
        }
        QueryBalanceResponse.QueryBalanceResult result = new QueryBalanceResponse.QueryBalanceResult();
        result.setAny(rows.getParentNode());
        return result;
    }

    @Override
    public synchronized SMSReceiveResponse.SMSReceiveResult smsReceive(String regCode, String timeStamp, String sign,
            String content, String to) {
        Account account = accounts.get(regCode);
        List<String> numbers = new ArrayList<>();
        for (String number : to.split("[,，]")) {
            if (!number.trim().isEmpty()) numbers.add(number.trim());
        }
        Element rows;
        if (account == null || !md5(regCode + timeStamp + content + to + account.password).equalsIgnoreCase(sign)) {
            rows = reply(-1, "wrong registration code or signature");
        } else if (account.balance < numbers.size()) {
            rows = reply(-2, "balance too small: " + account.balance + " left, " + numbers.size() + " needed");
        } else {
            rows = reply(0, "OK");
            for (String number : numbers) {
                Message message = new Message(String.valueOf(nextId++), regCode, number, content);
                messages.add(message);
                account.balance--;
                row(rows, "id", message.id, "to", number);
            }
        }
        SMSReceiveResponse.SMSReceiveResult result = new SMSReceiveResponse.SMSReceiveResult();
        result.setAny(rows.getParentNode());
        return result;
    }

    /** A new result/rows element holding the status row; returns rows. */
    private static Element reply(int status, String message) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element rows = doc.createElement("rows");
        doc.appendChild(doc.createElement("result")).appendChild(rows);
        row(rows, "status", String.valueOf(status), "message", message);
        return rows;
    }

    /** Appends a row of elements given as name, text, name, text... */
    private static void row(Element rows, String... namesAndTexts) {
        Document doc = rows.getOwnerDocument();
        Element row = (Element) rows.appendChild(doc.createElement("row"));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            row.appendChild(doc.createElement(namesAndTexts[i])).setTextContent(namesAndTexts[i + 1]);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
