/*
 * The README's example for the SMS gateway library (not a stand-in; it runs beside the SMS
 * gateway stand-in, SmsGatewayServer): starts the gateway stand-in, points the JVM's HTTP
 * proxy setting at it (EimsSMS keeps the gateway's own address), then through EimsSMS reads the
 * balance, sends one text to two numbers, reads the balance again and tries a wrong password.
 */
package standin.sms;

import com.allator.gateway.sms.EimsSMS;

public class SmsExample {

    public static void main(String[] args) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(SmsGatewayServer.PORT));
        SmsGatewayServer gateway = SmsGatewayServer.start();
        try {
            System.out.println("balance before: " + EimsSMS.getBalance("demo", "demo-secret"));
            System.out.println("sent: " + EimsSMS.send("demo", "demo-secret", "Your code is 1234", "13800000001,13800000002"));
            System.out.println("balance after: " + EimsSMS.getBalance("demo", "demo-secret"));
            System.out.println("wrong password: " + EimsSMS.send("demo", "wrong", "Your code is 1234", "13800000001"));
        } finally {
            gateway.stop();
        }
    }
}
