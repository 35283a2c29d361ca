/*
 * Carries the settings of one signing operation and moves them between Android components as a
 * Parcelable. These include the document id, certificate, PIN, reason, location, visual style,
 * position, attachments and extra data. writeToParcel and the Parcel constructor form one fixed
 * sequence of seventeen values. Both must change together, at the same position, or every later
 * field is read from the wrong bytes. clearSignatureData wipes only the certificate, PIN and
 * vendor data, which leaves the rest of the request reusable.
 */
package com.talvivan.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvivan.model.PageSize;
import com.talvivan.model.DigitalizedParams;
import com.talvivan.lib.document.DocumentVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignatureRequest implements Parcelable {

    private String documentId;

    private com.talvivan.lib.signing.operation.OperationType certificateType;

    private String certificate;

    private String pin;

    private String reason;

    private String subject;

    private String issuer;

    private String location;

    private DigitalizedParams signatureStyle;

    private PageSize signaturePosition;

    /**
     * Starts as an empty list so the Parcel constructor can fill it with readTypedList.
     */
    private List<DocumentVO> attachments = new ArrayList<DocumentVO>();

    /**
     * Unlike attachments, this map has no initial value. It is null after the no-argument and
     * three-argument constructors, so getExtraData can return null.
     */
    private HashMap<String, String> extraData;

    private com.talvivan.lib.signing.operation.SignatureAlgorithm signatureLayout;

    private String vendorData;

    private String documentHash;

    private boolean signatureVisible;

    private String comment;

    private boolean requiresConfirmation;

    public void clearSignatureData() {
        // Clears the certificate, PIN and vendor data but keeps documentId, reason, location,
        // attachments and the other settings.
        certificate = null;
        pin = null;
        vendorData = null;
    }

    public void setSignatureStyle(DigitalizedParams signatureStyle) {
        this.signatureStyle = signatureStyle;
    }

    public void setCertificateType(com.talvivan.lib.signing.operation.OperationType certificateType) {
        this.certificateType = certificateType;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public com.talvivan.lib.signing.operation.OperationType getCertificateType() {
        return certificateType;
    }

    public void setVendorData(String vendorData) {
        this.vendorData = vendorData;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getPin() {
        return pin;
    }

    public String getReason() {
        return reason;
    }

    public String getLocation() {
        return location;
    }

    public SignatureRequest() {

    }

    public SignatureRequest(String documentId, String reason, String location) {
        super();
        this.documentId = documentId;
        this.reason = reason;
        this.location = location;
    }

    public String getDocumentHash() {
        return documentHash;
    }

    public boolean isSignatureVisible() {
        return signatureVisible;
    }

    public List<DocumentVO> getAttachments() {
        return attachments;
    }

    /**
     * Returns the stored map itself, typed as Map, so callers can modify it and may receive null.
     */
    public Map<String, String> getExtraData() {
        return extraData;
    }

    public com.talvivan.lib.signing.operation.SignatureAlgorithm getSignatureLayout() {
        return signatureLayout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentId);
        // writeParcelable also writes each nested object's class name, so reading passes each
        // declared type's class loader to resolve it.
        dest.writeParcelable(certificateType, flags);
        dest.writeString(certificate);
        dest.writeString(pin);
        dest.writeString(reason);
        dest.writeString(location);
        dest.writeParcelable(signatureStyle, flags);
        dest.writeParcelable(signaturePosition, flags);
        dest.writeTypedList(attachments);
        // Stored through Java serialization; the constructor casts the result back to HashMap
        // without a check.
        dest.writeSerializable(extraData);
        dest.writeString(vendorData);
        dest.writeString(subject);
        dest.writeString(issuer);
        dest.writeString(documentHash);
        // Booleans travel as int 1 or 0, and reading treats only 1 as true.
        dest.writeInt(signatureVisible ? 1 : 0);
        dest.writeString(comment);
        dest.writeInt(requiresConfirmation ? 1 : 0);
    }

    public SignatureRequest(Parcel in) {
        this.documentId = in.readString();
        this.certificateType = in.readParcelable(com.talvivan.lib.signing.operation.OperationType.class.getClassLoader());
        this.certificate = in.readString();
        this.pin = in.readString();
        this.reason = in.readString();
        this.location = in.readString();
        this.signatureStyle = in.readParcelable(DigitalizedParams.class.getClassLoader());
        this.signaturePosition = in.readParcelable(PageSize.class.getClassLoader());
        in.readTypedList(attachments, DocumentVO.CREATOR);
        // Unchecked cast; a map written as null reads back as null.
        this.extraData = (HashMap<String, String>) in.readSerializable();
        this.vendorData = in.readString();
        this.subject = in.readString();
        this.issuer = in.readString();
        this.documentHash = in.readString();
        this.signatureVisible = in.readInt() == 1;
        this.comment = in.readString();
        this.requiresConfirmation = in.readInt() == 1;
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and newArray creates typed arrays of
     * this class.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SignatureRequest createFromParcel(Parcel in) {
            return new SignatureRequest(in);
        }

        public SignatureRequest[] newArray(int size) {
            return new SignatureRequest[size];
        }
    };
}
