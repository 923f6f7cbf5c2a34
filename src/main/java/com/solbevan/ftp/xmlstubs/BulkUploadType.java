package com.solbevan.ftp.xmlstubs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Class representing the XML file(s).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bulkUploadType", propOrder = {
    "host"
})
public class BulkUploadType {

    // Stays null until unmarshalling fills it or getHost is first called.
    protected List<HostType> host;

    /**
     * Gets the value of the host property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the host property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHost().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HostType }
     * 
     * 
     */
    public List<HostType> getHost() {
        // Lazy creation means callers never see null. A document without host elements yields an
        // empty list, so no hosts are processed.
        if (host == null) {
            host = new ArrayList<HostType>();
        }
        return this.host;
    }

}
