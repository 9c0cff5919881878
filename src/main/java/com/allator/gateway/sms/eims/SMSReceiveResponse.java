package com.allator.gateway.sms.eims;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SMSReceiveResult">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;any/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "smsReceiveResult"
})
@XmlRootElement(name = "SMSReceiveResponse")
public class SMSReceiveResponse {

    // The Java name uses lower-case sms while the XML name is SMSReceiveResult; the annotation
    // maps between them.
    @XmlElement(name = "SMSReceiveResult")
    protected SMSReceiveResponse.SMSReceiveResult smsReceiveResult;

    /**
     * Gets the value of the smsReceiveResult property.
     * 
     * @return
     *     possible object is
     *     {@link SMSReceiveResponse.SMSReceiveResult }
     *     
     */
    public SMSReceiveResponse.SMSReceiveResult getSMSReceiveResult() {
        return smsReceiveResult;
    }

    /**
     * Sets the value of the smsReceiveResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link SMSReceiveResponse.SMSReceiveResult }
     *     
     */
    public void setSMSReceiveResult(SMSReceiveResponse.SMSReceiveResult value) {
        this.smsReceiveResult = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;any/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "any"
    })
    public static class SMSReceiveResult {

        // Unknown content is kept as a DOM Element; EimsSMS reads the status row first and then
        // the recipient rows.
        @XmlAnyElement(lax = true)
        protected Object any;

        /**
         * Gets the value of the any property.
         * 
         * @return
         *     possible object is
         *     {@link Element }
         *     {@link Object }
         *     
         */
        public Object getAny() {
            // Callers cast this to a DOM element, so a null result would lead to a
            // NullPointerException in EimsSMS.
            return any;
        }

        /**
         * Sets the value of the any property.
         * 
         * @param value
         *     allowed object is
         *     {@link Element }
         *     {@link Object }
         *     
         */
        public void setAny(Object value) {
            this.any = value;
        }

    }

}
