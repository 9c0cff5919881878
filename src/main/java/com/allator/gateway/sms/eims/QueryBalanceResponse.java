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
 *         &lt;element name="QueryBalanceResult">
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
    "queryBalanceResult"
})
@XmlRootElement(name = "QueryBalanceResponse")
public class QueryBalanceResponse {

    // Holds the whole result; its content is read as untyped DOM because the schema declares it as
    // any.
    @XmlElement(name = "QueryBalanceResult")
    protected QueryBalanceResponse.QueryBalanceResult queryBalanceResult;

    /**
     * Gets the value of the queryBalanceResult property.
     * 
     * @return
     *     possible object is
     *     {@link QueryBalanceResponse.QueryBalanceResult }
     *     
     */
    public QueryBalanceResponse.QueryBalanceResult getQueryBalanceResult() {
        return queryBalanceResult;
    }

    /**
     * Sets the value of the queryBalanceResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link QueryBalanceResponse.QueryBalanceResult }
     *     
     */
    public void setQueryBalanceResult(QueryBalanceResponse.QueryBalanceResult value) {
        this.queryBalanceResult = value;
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
    public static class QueryBalanceResult {

        // lax = true keeps unknown elements as DOM Element objects, and EimsSMS depends on that to
        // navigate the result node by node.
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
            // Returns a DOM element in practice; callers cast it and walk its children by
            // position.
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
