package com.allator.gateway.sms.eims;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB registry that lets the runtime build the request and response wrappers for this service.
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _DataSet_QNAME = new QName("http://tempuri.org/", "DataSet");

	public ObjectFactory() {
	}

	/**
	 * 
	 * @return
	 * 		the new instance of {@link QueryBalanceResponse }
	 */
	public QueryBalanceResponse createQueryBalanceResponse() {
		return new QueryBalanceResponse();
	}

	/**
	 * 
	 * @return
	 * 		the new instance of {@link SMSReceiveResponse }
	 */
	public SMSReceiveResponse createSMSReceiveResponse() {
		return new SMSReceiveResponse();
	}

	/**
	 * 
	 * @return
	 * 		the new instance of {@link SMSReceive }
	 */
	public SMSReceive createSMSReceive() {
		return new SMSReceive();
	}

	/**
	 * 
	 * @return
	 * 		the new instance of {@link QueryBalance }
	 */
	public QueryBalance createQueryBalance() {
		return new QueryBalance();
	}

	/**
	 * 
	 * @return
	 * 		the new instance of {@link DataSet }
	 */
	public DataSet createDataSet() {
		return new DataSet();
	}

	/**
	 * 
	 * @return
	 * 		the new instance of {@link QueryBalanceResponse.QueryBalanceResult }
	 */
	public QueryBalanceResponse.QueryBalanceResult createQueryBalanceResponseQueryBalanceResult() {
		return new QueryBalanceResponse.QueryBalanceResult();
	}

	/**
	 * 
	 * @return
	 * 		the new instance of {@link SMSReceiveResponse.SMSReceiveResult }
	 */
	public SMSReceiveResponse.SMSReceiveResult createSMSReceiveResponseSMSReceiveResult() {
		return new SMSReceiveResponse.SMSReceiveResult();
	}

	/**
	 * 
	 * @param value
	 * @return
	 * 		the value of type {@link JAXBElement }{@code <}{@link DataSet }{@code >}
	 */
	@XmlElementDecl(namespace = "http://tempuri.org/", name = "DataSet")
	public JAXBElement<DataSet> createDataSet(DataSet value) {
		// Wraps a DataSet in its global element name; the scope is null because the element is
		// declared globally.
		return new JAXBElement<DataSet>(_DataSet_QNAME, DataSet.class, null, value);
	}

}
