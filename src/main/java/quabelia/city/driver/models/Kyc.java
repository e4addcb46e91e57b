/*
 * Holds one KYC record as strings read by Gson, with every field bound to a snake_case JSON key
 * through SerializedName. The Java names can therefore change freely, but the keys cannot. It
 * carries three image fields, the store id, a status, a name, two addresses and a document name.
 * Nothing is checked or converted, and missing keys leave fields null.
 */
package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

public class Kyc {

    /**
     * The record's own id arrives under kyc_id, not id, so a JSON body with a plain id key leaves
     * this null.
     */
    @SerializedName("kyc_id")
    private String id;

    /**
     * Keys are matched verbatim, including the addressproff and idproff spellings as they stand,
     * while the field names here are free to differ.
     */
    @SerializedName("addressproff_image")
    private String addrImage;
    @SerializedName("idproff_image")
    private String idImage;
    @SerializedName("certificate_image")
    private String certificateImage;
    /**
     * The date stays as text in whatever format the JSON supplies, since no parsing is done.
     */
    @SerializedName("created_date")
    private String createdDate;
    @SerializedName("store_id")
    private String storeId;
    /**
     * The status stays the raw server string, so any comparison against expected values happens
     * outside this class.
     */
    @SerializedName("kyc_status")
    private String status;
    @SerializedName("name")
    private String name;
    @SerializedName("current_address")
    private String currentAddress;
    @SerializedName("permanent_address")
    private String permanentAddress;
    @SerializedName("document_name")
    private String documentName;

    public Kyc() {
    }

    /**
     * All eleven arguments are Strings in field order, so arguments passed out of order compile
     * silently.
     */
    public Kyc(String id, String addrImage, String idImage, String certificateImage, String createdDate, String storeId, String status, String name, String currentAddress, String permanentAddress, String documentName) {
        this.id = id;
        this.addrImage = addrImage;
        this.idImage = idImage;
        this.certificateImage = certificateImage;
        this.createdDate = createdDate;
        this.storeId = storeId;
        this.status = status;
        this.name = name;
        this.currentAddress = currentAddress;
        this.permanentAddress = permanentAddress;
        this.documentName = documentName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddrImage() {
        return addrImage;
    }

    public void setAddrImage(String addrImage) {
        this.addrImage = addrImage;
    }

    public String getIdImage() {
        return idImage;
    }

    public void setIdImage(String idImage) {
        this.idImage = idImage;
    }

    public String getCertificateImage() {
        return certificateImage;
    }

    public void setCertificateImage(String certificateImage) {
        this.certificateImage = certificateImage;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public String getPermanentAddress() {
        return permanentAddress;
    }

    public void setPermanentAddress(String permanentAddress) {
        this.permanentAddress = permanentAddress;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }
}
