/*
 * Wraps the remote SMS web service's SOAP port in two static calls: one sends a text to one or
 * more numbers, the other reads the account balance. Each call signs its request with an MD5
 * digest of the account name, a fresh time string, the request fields and the password, then
 * builds a new port proxy for that call. Every failure comes back as a string that starts with
 * "ERROR：" instead of an exception. On success the reply element is read by position: its first
 * row holds the status code and message, and later rows hold the data.
 */
package com.allator.gateway.sms;

import com.allator.Convert;
import com.allator.gateway.sms.eims.QueryBalanceResponse;
import com.allator.gateway.sms.eims.SMSReceiveResponse;
import com.allator.gateway.sms.eims.SmsGateway;
import com.allator.gateway.sms.eims.SmsGatewaySoap;
import com.allator.security.Encrypt;
import com.sun.org.apache.xerces.internal.dom.ElementNSImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no state, so the two calls are independent of each other and need no set order.
 */
public class EimsSMS {
	/**
	 * 发送手机短信
	 * @param userName 用户名
	 * @param password EIMS_SMS_PASSWORD 密码
	 * @param content 短信内容
	 * @param toPhoneNumbers 接收短信的手机号码，多个短信之间用，号分割
	 * @return 如果出错则返回"ERROR："+具体出错原因，这是以ERROR开头的；<br>
	 * 成功则返回使用jXml等工具去读的xml文档，内容类似这样：<br>
	 * <?xml version="1.0" encoding="UTF-8"?>
	 * <sent>
	 * <row>
	 * <id>1611_47_</id>
	 * <to>手机号码</to>
	 * </row>
	 * <row>
	 * <id>1611_95_</id>
	 * <to>手机号码</to>
	 * </row>
	 * </sent>
	 */
	public static String send(String userName,String password,String content,String toPhoneNumbers){
		String regCode = userName;
		// The same time string is both sent and folded into the sign, so it is computed once and
		// reused in both places.
		String timeStamp = Convert.dateToStr(new Date(), "");
		// The password goes into the digest only and is never sent itself; any change to the
		// concatenation order or to the charset changes the digest.
		String sign = Encrypt.MD5(regCode + timeStamp +content + toPhoneNumbers + password, "utf-8");
		SmsGateway smsGateway=null;
		try {
			// Passing a URL here replaces the WSDL location built into SmsGateway; a malformed URL
			// becomes an ERROR string instead of being thrown.
			smsGateway = new SmsGateway(new URL("http://sms.gateway.i3km.com/sms_gateway.asmx?wsdl"));
		} catch (MalformedURLException e) {
			return "ERROR："+e.getMessage();
		}
		SmsGatewaySoap smsport = smsGateway.getSmsGatewaySoap();
		SMSReceiveResponse.SMSReceiveResult smr=null;
		try {
			// Any exception from the remote call, such as a network failure or a SOAP fault, is
			// turned into an ERROR string.
			smr = smsport.smsReceive(regCode, timeStamp, sign, content, toPhoneNumbers);
		} catch (Exception e) {
			return "ERROR："+e.getMessage(); 
		}
		// The lax any-element arrives as a DOM element, and the cast expects the JDK's internal
		// DOM implementation class.
		ElementNSImpl elementResult = (ElementNSImpl) smr.getAny();
		// 返回结果的第一个节点为返回状态（返回码、返回信息）
		Node nodeReturnStatus = elementResult.getFirstChild().getChildNodes().item(0);
		// If the status text does not parse, the default -1 is used, so the reply counts as an
		// error; a code of -3 with message "m" gives "ERROR：m(-3)。".
		int returnStatusCode=Convert.strToInt(nodeReturnStatus.getChildNodes().item(0).getTextContent(), -1);
		if(returnStatusCode<0){
			String returnStatusMsg=nodeReturnStatus.getChildNodes().item(1).getTextContent();
			return "ERROR："+returnStatusMsg+"("+returnStatusCode+")。";
		}else{
			// Every row after the status row is one sent message.
			return getSuccessSentData(elementResult.getFirstChild().getChildNodes());
		}
	}
	/**
	 * 获取账户余额
	 * @param userName
	 * @param password
	 * @return
	 */
	public static String getBalance(String userName,String password){
		String regCode = userName;
		String timeStamp = Convert.dateToStr(new Date(), "");
		String sign = Encrypt.MD5(regCode + timeStamp+ password,"utf-8");
		SmsGateway smsGateway=null;
		try {
			smsGateway = new SmsGateway(new URL("http://sms.gateway.i3km.com/sms_gateway.asmx?wsdl"));
		} catch (MalformedURLException e) {
			return "ERROR："+e.getMessage();
		}
		SmsGatewaySoap smsport = smsGateway.getSmsGatewaySoap();
		QueryBalanceResponse.QueryBalanceResult smr=null;
		try {
			smr = smsport.queryBalance(regCode, timeStamp, sign);
		} catch (Exception e) {
			return "ERROR："+e.getMessage(); 
		}
		ElementNSImpl elementResult = (ElementNSImpl) smr.getAny();
		Node nodeReturnStatus = elementResult.getFirstChild().getChildNodes().item(0);
		int returnStatusCode=Convert.strToInt(nodeReturnStatus.getChildNodes().item(0).getTextContent(), -1);
		if(returnStatusCode<0){
			String returnStatusMsg=nodeReturnStatus.getChildNodes().item(1).getTextContent();
			return "ERROR："+returnStatusMsg+"("+returnStatusCode+")。";
		}else{
			// The balance is the text of the first cell in the second row.
			String balance = elementResult.getFirstChild().getChildNodes().item(1).getChildNodes().item(0).getTextContent();
			return balance;
		}
	}
	/**
	 * Rebuilds the sent rows as an XML string, starting at index 1 to skip the status row and
	 * taking each row's first cell as id and second as number. A status row plus two records gives
	 * two row elements, and a list with fewer than two nodes gives an empty sent element.
	 */
	private static String getSuccessSentData(NodeList nl){
		StringBuilder result=new StringBuilder();
		result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		result.append("<sent>");
		if(nl.getLength()>=2){
			for(int i=1;i<nl.getLength();i++){
				result.append("<row>");
				NodeList child = nl.item(i).getChildNodes();
				result.append("<id>"+child.item(0).getTextContent() +"</id>");
				result.append("<to>"+child.item(1).getTextContent() +"</to>");
				result.append("</row>");
			}
		}
		result.append("</sent>");
		return result.toString();
	}
}
