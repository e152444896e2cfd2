/*
 * Declares get and set accessors for a student card record: each property has a realmGet$ method
 * that returns its current value and a realmSet$ method that replaces it. The interface holds no
 * state and requires no call order, so where values live and when writes take effect depend on the
 * implementing class.
 */
package io.realm;

public interface com_selnera_studo_db_StudentCardRealmProxyInterface {
    /**
     * The id is a plain String; nothing here enforces uniqueness or rejects null, so any such rule
     * must come from the implementer.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$uniId();
    public void realmSet$uniId(String value);
    public String realmGet$source();
    public void realmSet$source(String value);
    public String realmGet$cardName();
    public void realmSet$cardName(String value);
    /**
     * The sort score is a primitive double, so unlike the String properties it can never come back
     * as null.
     */
    public double realmGet$sortScore();
    public void realmSet$sortScore(double value);
    public String realmGet$tagContent();
    public void realmSet$tagContent(String value);
    public String realmGet$tagColor();
    public void realmSet$tagColor(String value);
    /**
     * The start and end of validity are primitive longs, so they always hold a number; nothing
     * here checks that validFrom is not after validUntil.
     */
    public long realmGet$validFrom();
    public void realmSet$validFrom(long value);
    public long realmGet$validUntil();
    public void realmSet$validUntil(long value);
    public String realmGet$bottomImageUrl();
    public void realmSet$bottomImageUrl(String value);
    public String realmGet$bottomImageClickActionUrl();
    public void realmSet$bottomImageClickActionUrl(String value);
    public String realmGet$profilePictureUrl();
    public void realmSet$profilePictureUrl(String value);
    public String realmGet$holoContent();
    public void realmSet$holoContent(String value);
    public String realmGet$cardImageUrl();
    public void realmSet$cardImageUrl(String value);
    public String realmGet$cardImageHologramUrl();
    public void realmSet$cardImageHologramUrl(String value);
    public String realmGet$accentColor();
    public void realmSet$accentColor(String value);
    public String realmGet$logoUrl();
    public void realmSet$logoUrl(String value);
    public String realmGet$infoContentHtml();
    public void realmSet$infoContentHtml(String value);
    /**
     * These three properties are typed as String, so any structure inside them is not visible at
     * this level and must be parsed by callers.
     */
    public String realmGet$typeRaw();
    public void realmSet$typeRaw(String value);
    public String realmGet$additionalDataListRaw();
    public void realmSet$additionalDataListRaw(String value);
    public String realmGet$actionButtonRaw();
    public void realmSet$actionButtonRaw(String value);
    /**
     * The four data fields come as title and content pairs, and each pair is set separately, so a
     * caller can leave one half null.
     */
    public String realmGet$dataField1Title();
    public void realmSet$dataField1Title(String value);
    public String realmGet$dataField1Content();
    public void realmSet$dataField1Content(String value);
    public String realmGet$dataField2Title();
    public void realmSet$dataField2Title(String value);
    public String realmGet$dataField2Content();
    public void realmSet$dataField2Content(String value);
    public String realmGet$dataField3Title();
    public void realmSet$dataField3Title(String value);
    public String realmGet$dataField3Content();
    public void realmSet$dataField3Content(String value);
    public String realmGet$dataField4Title();
    public void realmSet$dataField4Title(String value);
    public String realmGet$dataField4Content();
    public void realmSet$dataField4Content(String value);
    public String realmGet$additionalImageUrl();
    public void realmSet$additionalImageUrl(String value);
    public String realmGet$additionalImageTitle();
    public void realmSet$additionalImageTitle(String value);
    /**
     * A primitive boolean that defaults to false in Java fields, so it cannot express an unknown
     * state the way the nullable Strings can.
     */
    public boolean realmGet$additionalImageIsQrCode();
    public void realmSet$additionalImageIsQrCode(boolean value);
    public String realmGet$barCodeContent();
    public void realmSet$barCodeContent(String value);
    public String realmGet$barCodeTitle();
    public void realmSet$barCodeTitle(String value);
    /**
     * Barcode and QR code each have a content and a title accessor, mirroring the data field pairs
     * above.
     */
    public String realmGet$qrCodeContent();
    public void realmSet$qrCodeContent(String value);
    public String realmGet$qrCodeTitle();
    public void realmSet$qrCodeTitle(String value);
}
