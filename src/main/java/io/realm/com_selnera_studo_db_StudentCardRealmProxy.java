/*
 * Backs a managed StudentCard with a row in the native "StudentCard" table. Each getter and setter
 * reads or writes one column through the Row held in ProxyState, using column keys cached in the
 * nested ColumnInfo subclass. Static members build the expected schema: 36 required properties,
 * with the string "id" as primary key. They also create or update rows from JSON, copy or
 * bulk-insert plain objects, and turn rows back into detached plain objects, with caches mapping
 * each source object to its result. Code that builds a proxy first fills the thread's
 * BaseRealm.objectContext and clears it right after; realm$injectObjectContext takes the realm,
 * row and column info from that context.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.selnera.studo.db.StudentCard;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses the model so that a row-backed object can stand in wherever a StudentCard is
 * expected. It also implements the accessor interface through which the static helpers below read
 * and write fields.
 */
public class com_selnera_studo_db_StudentCardRealmProxy extends StudentCard
    implements RealmObjectProxy, com_selnera_studo_db_StudentCardRealmProxyInterface {

    /**
     * Maps each persisted property to the column key the native table assigned it. The keys are
     * resolved once from the live schema, so accessors index the row by key and never look a
     * column up by name.
     */
    static final class StudentCardColumnInfo extends ColumnInfo {
        /**
         * Key of the string primary-key column. The update, insert and insertOrUpdate paths search
         * this column to find an existing row before creating one.
         */
        long idColKey;
        long uniIdColKey;
        long sourceColKey;
        long accentColorColKey;
        long cardNameColKey;
        /**
         * Key of the DOUBLE column; sortScore is the only floating-point property in the schema
         * below.
         */
        long sortScoreColKey;
        long additionalDataListRawColKey;
        long profilePictureUrlColKey;
        long logoUrlColKey;
        long dataField1TitleColKey;
        long dataField1ContentColKey;
        long dataField2TitleColKey;
        long dataField2ContentColKey;
        long dataField3TitleColKey;
        long dataField3ContentColKey;
        long dataField4TitleColKey;
        long dataField4ContentColKey;
        long qrCodeTitleColKey;
        long qrCodeContentColKey;
        long barCodeTitleColKey;
        long barCodeContentColKey;
        long additionalImageTitleColKey;
        long additionalImageUrlColKey;
        /**
         * Key of the BOOLEAN column; the JSON paths refuse null for it because it is primitive and
         * required.
         */
        long additionalImageIsQrCodeColKey;
        long bottomImageUrlColKey;
        long bottomImageClickActionUrlColKey;
        long tagContentColKey;
        long tagColorColKey;
        long holoContentColKey;
        long infoContentHtmlColKey;
        long cardImageUrlColKey;
        long cardImageHologramUrlColKey;
        long actionButtonRawColKey;
        /**
         * Key of one of the two INTEGER columns, read with getLong and written with setLong or
         * nativeSetLong.
         */
        long validFromColKey;
        long validUntilColKey;
        long typeRawColKey;

        /**
         * Resolves every key from the "StudentCard" entry of the given schema info. Each
         * addColumnDetails call passes the Java field name and the stored column name, which are
         * identical here, and returns the key kept in the matching field.
         */
        StudentCardColumnInfo(OsSchemaInfo schemaInfo) {
            // Sizes the column map for the 36 entries registered below; change this count together
            // with the list when a property is added or removed.
            super(36);
            // The class name looked up here must match the internal name given to the schema
            // builder in createExpectedObjectSchemaInfo, or no object schema is found for these
            // columns.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("StudentCard");
            this.idColKey = addColumnDetails("id", "id", objectSchemaInfo);
            this.uniIdColKey = addColumnDetails("uniId", "uniId", objectSchemaInfo);
            this.sourceColKey = addColumnDetails("source", "source", objectSchemaInfo);
            this.accentColorColKey = addColumnDetails("accentColor", "accentColor", objectSchemaInfo);
            this.cardNameColKey = addColumnDetails("cardName", "cardName", objectSchemaInfo);
            this.sortScoreColKey = addColumnDetails("sortScore", "sortScore", objectSchemaInfo);
            this.additionalDataListRawColKey = addColumnDetails("additionalDataListRaw", "additionalDataListRaw", objectSchemaInfo);
            this.profilePictureUrlColKey = addColumnDetails("profilePictureUrl", "profilePictureUrl", objectSchemaInfo);
            this.logoUrlColKey = addColumnDetails("logoUrl", "logoUrl", objectSchemaInfo);
            this.dataField1TitleColKey = addColumnDetails("dataField1Title", "dataField1Title", objectSchemaInfo);
            this.dataField1ContentColKey = addColumnDetails("dataField1Content", "dataField1Content", objectSchemaInfo);
            this.dataField2TitleColKey = addColumnDetails("dataField2Title", "dataField2Title", objectSchemaInfo);
            this.dataField2ContentColKey = addColumnDetails("dataField2Content", "dataField2Content", objectSchemaInfo);
            this.dataField3TitleColKey = addColumnDetails("dataField3Title", "dataField3Title", objectSchemaInfo);
            this.dataField3ContentColKey = addColumnDetails("dataField3Content", "dataField3Content", objectSchemaInfo);
            this.dataField4TitleColKey = addColumnDetails("dataField4Title", "dataField4Title", objectSchemaInfo);
            this.dataField4ContentColKey = addColumnDetails("dataField4Content", "dataField4Content", objectSchemaInfo);
            this.qrCodeTitleColKey = addColumnDetails("qrCodeTitle", "qrCodeTitle", objectSchemaInfo);
            this.qrCodeContentColKey = addColumnDetails("qrCodeContent", "qrCodeContent", objectSchemaInfo);
            this.barCodeTitleColKey = addColumnDetails("barCodeTitle", "barCodeTitle", objectSchemaInfo);
            this.barCodeContentColKey = addColumnDetails("barCodeContent", "barCodeContent", objectSchemaInfo);
            this.additionalImageTitleColKey = addColumnDetails("additionalImageTitle", "additionalImageTitle", objectSchemaInfo);
            this.additionalImageUrlColKey = addColumnDetails("additionalImageUrl", "additionalImageUrl", objectSchemaInfo);
            this.additionalImageIsQrCodeColKey = addColumnDetails("additionalImageIsQrCode", "additionalImageIsQrCode", objectSchemaInfo);
            this.bottomImageUrlColKey = addColumnDetails("bottomImageUrl", "bottomImageUrl", objectSchemaInfo);
            this.bottomImageClickActionUrlColKey = addColumnDetails("bottomImageClickActionUrl", "bottomImageClickActionUrl", objectSchemaInfo);
            this.tagContentColKey = addColumnDetails("tagContent", "tagContent", objectSchemaInfo);
            this.tagColorColKey = addColumnDetails("tagColor", "tagColor", objectSchemaInfo);
            this.holoContentColKey = addColumnDetails("holoContent", "holoContent", objectSchemaInfo);
            this.infoContentHtmlColKey = addColumnDetails("infoContentHtml", "infoContentHtml", objectSchemaInfo);
            this.cardImageUrlColKey = addColumnDetails("cardImageUrl", "cardImageUrl", objectSchemaInfo);
            this.cardImageHologramUrlColKey = addColumnDetails("cardImageHologramUrl", "cardImageHologramUrl", objectSchemaInfo);
            this.actionButtonRawColKey = addColumnDetails("actionButtonRaw", "actionButtonRaw", objectSchemaInfo);
            this.validFromColKey = addColumnDetails("validFrom", "validFrom", objectSchemaInfo);
            this.validUntilColKey = addColumnDetails("validUntil", "validUntil", objectSchemaInfo);
            this.typeRawColKey = addColumnDetails("typeRaw", "typeRaw", objectSchemaInfo);
        }

        /**
         * Overwrites each key of dst with the key held by src, one assignment per column field. A
         * column field left out here would keep its old key in dst after the copy and point at the
         * wrong column.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts assume the two arguments are instances of this subclass; passing any
            // other ColumnInfo throws ClassCastException before anything is copied.
            final StudentCardColumnInfo src = (StudentCardColumnInfo) rawSrc;
            final StudentCardColumnInfo dst = (StudentCardColumnInfo) rawDst;
            dst.idColKey = src.idColKey;
            dst.uniIdColKey = src.uniIdColKey;
            dst.sourceColKey = src.sourceColKey;
            dst.accentColorColKey = src.accentColorColKey;
            dst.cardNameColKey = src.cardNameColKey;
            dst.sortScoreColKey = src.sortScoreColKey;
            dst.additionalDataListRawColKey = src.additionalDataListRawColKey;
            dst.profilePictureUrlColKey = src.profilePictureUrlColKey;
            dst.logoUrlColKey = src.logoUrlColKey;
            dst.dataField1TitleColKey = src.dataField1TitleColKey;
            dst.dataField1ContentColKey = src.dataField1ContentColKey;
            dst.dataField2TitleColKey = src.dataField2TitleColKey;
            dst.dataField2ContentColKey = src.dataField2ContentColKey;
            dst.dataField3TitleColKey = src.dataField3TitleColKey;
            dst.dataField3ContentColKey = src.dataField3ContentColKey;
            dst.dataField4TitleColKey = src.dataField4TitleColKey;
            dst.dataField4ContentColKey = src.dataField4ContentColKey;
            dst.qrCodeTitleColKey = src.qrCodeTitleColKey;
            dst.qrCodeContentColKey = src.qrCodeContentColKey;
            dst.barCodeTitleColKey = src.barCodeTitleColKey;
            dst.barCodeContentColKey = src.barCodeContentColKey;
            dst.additionalImageTitleColKey = src.additionalImageTitleColKey;
            dst.additionalImageUrlColKey = src.additionalImageUrlColKey;
            dst.additionalImageIsQrCodeColKey = src.additionalImageIsQrCodeColKey;
            dst.bottomImageUrlColKey = src.bottomImageUrlColKey;
            dst.bottomImageClickActionUrlColKey = src.bottomImageClickActionUrlColKey;
            dst.tagContentColKey = src.tagContentColKey;
            dst.tagColorColKey = src.tagColorColKey;
            dst.holoContentColKey = src.holoContentColKey;
            dst.infoContentHtmlColKey = src.infoContentHtmlColKey;
            dst.cardImageUrlColKey = src.cardImageUrlColKey;
            dst.cardImageHologramUrlColKey = src.cardImageHologramUrlColKey;
            dst.actionButtonRawColKey = src.actionButtonRawColKey;
            dst.validFromColKey = src.validFromColKey;
            dst.validUntilColKey = src.validUntilColKey;
            dst.typeRawColKey = src.typeRawColKey;
        }
    }

    /**
     * Built once when the class is initialised and handed out unchanged by
     * getExpectedObjectSchemaInfo, so the builder calls run a single time per class load.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column keys for this proxy's table, taken from the thread's object context in
     * realm$injectObjectContext. Every accessor indexes the row with these keys.
     */
    private StudentCardColumnInfo columnInfo;
    /**
     * Holds the realm, row, default-value flag and excluded fields for this proxy. It stays null
     * until realm$injectObjectContext runs, which is why that method uses null as its
     * not-yet-injected test.
     */
    private ProxyState<StudentCard> proxyState;

    /**
     * Marks construction finished, which moves every setter from its construction branch to the
     * ordinary write branch. The superclass constructor runs before this body, so proxyState must
     * already be non-null when this line runs. realm$injectObjectContext is the only code shown
     * that assigns it.
     */
    com_selnera_studo_db_StudentCardRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Creates the ProxyState and fills it with the realm, row, default-value flag and excluded
     * fields from the thread-local context, and keeps the context's column info. The early return
     * makes a second call a no-op, so a proxy that has been injected keeps its original row and
     * realm.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The static methods here set this context immediately before constructing a proxy and
        // clear it right afterwards. It therefore has to be read while construction is in
        // progress, not later.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context was set with this class's ColumnInfo, as the
        // objectContext.set calls in this file do.
        this.columnInfo = (StudentCardColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<StudentCard>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Decides whether setters called during construction write their values; copyOrUpdate,
        // newProxyInstance and the JSON update path set it to false.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Exposes the state so that the static helpers can read the realm, path, frozen status and
     * object key of any proxy they receive.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Reads the primary key from the bound row. checkIfValid runs first, so misuse of the realm
     * fails in Java before the native row is touched.
     */
    @Override
    public String realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.idColKey);
    }

    /**
     * Refuses any change to the primary key. During construction the call is silently ignored.
     * Afterwards the realm is checked before the RealmException is thrown, so an unusable realm
     * reports that problem instead of the primary-key message.
     */
    @Override
    public void realmSet$id(String value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Primary key field 'id' cannot be changed after object was created.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * Returns the uniId column of the bound row after the realm check. The proxy keeps no Java
     * copy of the value, so each call reads the row afresh.
     */
    @Override
    public String realmGet$uniId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.uniIdColKey);
    }

    /**
     * Has two branches. While the proxy is being constructed, the value is written only when the
     * context accepts defaults; otherwise the realm is checked and the row updated directly. Null
     * is refused in both branches because the column is required.
     */
    @Override
    public void realmSet$uniId(String value) {
        if (proxyState.isUnderConstruction()) {
            // With defaults not accepted, values assigned during construction are dropped and
            // never reach the table. Because this return comes before the null check, a null
            // passed at that stage is dropped rather than rejected.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // A required column cannot take null, so the exception is thrown before any write and
            // the row is left unchanged.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniId' to null.");
            }
            // Writes through the Table with the row's object key and a final true argument, unlike
            // the plain Row.setString used once construction has finished.
            row.getTable().setString(columnInfo.uniIdColKey, row.getObjectKey(), value, true);
            return;
        }

        // Runs before the null check, so calling this on an unusable realm reports the realm
        // problem even for a null value.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'uniId' to null.");
        }
        // Stores the new value directly in the row through the cached column key.
        proxyState.getRow$realm().setString(columnInfo.uniIdColKey, value);
    }

    /**
     * Returns the source column of the bound row after checking that the realm is still usable.
     */
    @Override
    public String realmGet$source() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.sourceColKey);
    }

    /**
     * Writes source. During construction the value is kept only if the context accepts defaults,
     * and it goes through Table with the default flag. After construction the realm is checked and
     * the row is set directly. Null throws IllegalArgumentException in both branches, except for
     * the early return during construction.
     */
    @Override
    public void realmSet$source(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'source' to null.");
            }
            row.getTable().setString(columnInfo.sourceColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'source' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.sourceColKey, value);
    }

    /**
     * Returns the accentColor string stored in the row; the proxy caches nothing, so each read
     * goes to the row.
     */
    @Override
    public String realmGet$accentColor() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.accentColorColKey);
    }

    /**
     * Writes accentColor following the same two-branch rule as the other required string setters:
     * a construction-time value is written only when defaults are accepted, and after construction
     * the write is preceded by the realm check. A null value throws IllegalArgumentException
     * unless construction is dropping the call.
     */
    @Override
    public void realmSet$accentColor(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'accentColor' to null.");
            }
            row.getTable().setString(columnInfo.accentColorColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'accentColor' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.accentColorColKey, value);
    }

    /**
     * Returns the cardName column after the realm validity check.
     */
    @Override
    public String realmGet$cardName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.cardNameColKey);
    }

    /**
     * Sets cardName. The construction branch writes through Table.setString with the object key so
     * that the default flag can be passed. The normal branch writes through Row.setString. Null is
     * rejected because the schema marks the column required.
     */
    @Override
    public void realmSet$cardName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'cardName' to null.");
            }
            row.getTable().setString(columnInfo.cardNameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'cardName' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.cardNameColKey, value);
    }

    /**
     * Reads the DOUBLE column; a primitive return means there is no null case.
     */
    @Override
    public double realmGet$sortScore() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getDouble(columnInfo.sortScoreColKey);
    }

    /**
     * Sets sortScore. Unlike the string setters there is no null check, since a primitive double
     * cannot be null. A null read from JSON is rejected by the JSON methods before this setter is
     * reached.
     */
    @Override
    public void realmSet$sortScore(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The same default-flag write as the string setters, through Table.setDouble keyed by
            // the row's object key.
            row.getTable().setDouble(columnInfo.sortScoreColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setDouble(columnInfo.sortScoreColKey, value);
    }

    /**
     * Returns the additionalDataListRaw string as stored; nothing here parses or checks its
     * contents.
     */
    @Override
    public String realmGet$additionalDataListRaw() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.additionalDataListRawColKey);
    }

    /**
     * Stores additionalDataListRaw without interpreting it. Null throws IllegalArgumentException,
     * and a construction-time call without accepted defaults is ignored.
     */
    @Override
    public void realmSet$additionalDataListRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'additionalDataListRaw' to null.");
            }
            row.getTable().setString(columnInfo.additionalDataListRawColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'additionalDataListRaw' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.additionalDataListRawColKey, value);
    }

    /**
     * Reads the profilePictureUrl column after the realm check.
     */
    @Override
    public String realmGet$profilePictureUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.profilePictureUrlColKey);
    }

    /**
     * Sets profilePictureUrl; the text is stored as given, and nothing here checks its format. The
     * construction branch honours the accept-default flag, and both branches refuse null.
     */
    @Override
    public void realmSet$profilePictureUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'profilePictureUrl' to null.");
            }
            row.getTable().setString(columnInfo.profilePictureUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'profilePictureUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.profilePictureUrlColKey, value);
    }

    /**
     * Reads the logoUrl column after the realm check.
     */
    @Override
    public String realmGet$logoUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.logoUrlColKey);
    }

    /**
     * Sets logoUrl. When a call comes during construction with defaults not accepted, it returns
     * before the null check, so even null is ignored silently there.
     */
    @Override
    public void realmSet$logoUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'logoUrl' to null.");
            }
            row.getTable().setString(columnInfo.logoUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'logoUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.logoUrlColKey, value);
    }

    /**
     * Reads dataField1Title after checking the realm.
     */
    @Override
    public String realmGet$dataField1Title() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.dataField1TitleColKey);
    }

    /**
     * Sets dataField1Title. The realm check happens before the null check, so a closed or unusable
     * realm is reported ahead of the null error.
     */
    @Override
    public void realmSet$dataField1Title(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'dataField1Title' to null.");
            }
            row.getTable().setString(columnInfo.dataField1TitleColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'dataField1Title' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.dataField1TitleColKey, value);
    }

    /**
     * Reads dataField1Content after checking the realm.
     */
    @Override
    public String realmGet$dataField1Content() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.dataField1ContentColKey);
    }

    /**
     * Sets dataField1Content. A null value throws IllegalArgumentException whenever the call would
     * otherwise write, because the column is required in the expected schema.
     */
    @Override
    public void realmSet$dataField1Content(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'dataField1Content' to null.");
            }
            row.getTable().setString(columnInfo.dataField1ContentColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'dataField1Content' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.dataField1ContentColKey, value);
    }

    /**
     * Reads dataField2Title after checking the realm.
     */
    @Override
    public String realmGet$dataField2Title() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.dataField2TitleColKey);
    }

    /**
     * Sets dataField2Title. The construction path writes through Table with the default flag, and
     * the normal path writes through the row.
     */
    @Override
    public void realmSet$dataField2Title(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'dataField2Title' to null.");
            }
            row.getTable().setString(columnInfo.dataField2TitleColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'dataField2Title' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.dataField2TitleColKey, value);
    }

    /**
     * Reads dataField2Content after checking the realm.
     */
    @Override
    public String realmGet$dataField2Content() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.dataField2ContentColKey);
    }

    /**
     * Sets dataField2Content. A construction-time call writes only when the context accepts
     * default values.
     */
    @Override
    public void realmSet$dataField2Content(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'dataField2Content' to null.");
            }
            row.getTable().setString(columnInfo.dataField2ContentColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'dataField2Content' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.dataField2ContentColKey, value);
    }

    /**
     * Reads dataField3Title after checking the realm.
     */
    @Override
    public String realmGet$dataField3Title() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.dataField3TitleColKey);
    }

    /**
     * Sets dataField3Title, rejecting null because the column is required.
     */
    @Override
    public void realmSet$dataField3Title(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'dataField3Title' to null.");
            }
            row.getTable().setString(columnInfo.dataField3TitleColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'dataField3Title' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.dataField3TitleColKey, value);
    }

    /**
     * Reads dataField3Content after checking the realm.
     */
    @Override
    public String realmGet$dataField3Content() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.dataField3ContentColKey);
    }

    /**
     * Sets dataField3Content. It follows the same required-string pattern: construction writes
     * gated by the accept-default flag, and normal writes preceded by checkIfValid.
     */
    @Override
    public void realmSet$dataField3Content(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'dataField3Content' to null.");
            }
            row.getTable().setString(columnInfo.dataField3ContentColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'dataField3Content' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.dataField3ContentColKey, value);
    }

    /**
     * Reads dataField4Title after checking the realm.
     */
    @Override
    public String realmGet$dataField4Title() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.dataField4TitleColKey);
    }

    /**
     * Sets dataField4Title; a null argument throws before the table or row is touched.
     */
    @Override
    public void realmSet$dataField4Title(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'dataField4Title' to null.");
            }
            row.getTable().setString(columnInfo.dataField4TitleColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'dataField4Title' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.dataField4TitleColKey, value);
    }

    /**
     * Reads dataField4Content after checking the realm.
     */
    @Override
    public String realmGet$dataField4Content() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.dataField4ContentColKey);
    }

    /**
     * Sets dataField4Content. Construction-time calls without accepted defaults return at once and
     * leave the table untouched.
     */
    @Override
    public void realmSet$dataField4Content(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'dataField4Content' to null.");
            }
            row.getTable().setString(columnInfo.dataField4ContentColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'dataField4Content' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.dataField4ContentColKey, value);
    }

    /**
     * Reads qrCodeTitle after checking the realm.
     */
    @Override
    public String realmGet$qrCodeTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.qrCodeTitleColKey);
    }

    /**
     * Sets qrCodeTitle. Null is refused in both the construction and the normal branch.
     */
    @Override
    public void realmSet$qrCodeTitle(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'qrCodeTitle' to null.");
            }
            row.getTable().setString(columnInfo.qrCodeTitleColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'qrCodeTitle' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.qrCodeTitleColKey, value);
    }

    /**
     * Reads qrCodeContent; the stored text comes back unchanged, with no decoding here.
     */
    @Override
    public String realmGet$qrCodeContent() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.qrCodeContentColKey);
    }

    /**
     * Sets qrCodeContent as an opaque required string. Nothing here encodes it or checks its
     * length.
     */
    @Override
    public void realmSet$qrCodeContent(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'qrCodeContent' to null.");
            }
            row.getTable().setString(columnInfo.qrCodeContentColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'qrCodeContent' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.qrCodeContentColKey, value);
    }

    /**
     * Reads barCodeTitle after checking the realm.
     */
    @Override
    public String realmGet$barCodeTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.barCodeTitleColKey);
    }

    /**
     * Sets barCodeTitle; null throws IllegalArgumentException.
     */
    @Override
    public void realmSet$barCodeTitle(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'barCodeTitle' to null.");
            }
            row.getTable().setString(columnInfo.barCodeTitleColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'barCodeTitle' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.barCodeTitleColKey, value);
    }

    /**
     * Reads barCodeContent as stored.
     */
    @Override
    public String realmGet$barCodeContent() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.barCodeContentColKey);
    }

    /**
     * Sets barCodeContent as an opaque required string, under the same construction and null rules
     * as the other string setters.
     */
    @Override
    public void realmSet$barCodeContent(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'barCodeContent' to null.");
            }
            row.getTable().setString(columnInfo.barCodeContentColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'barCodeContent' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.barCodeContentColKey, value);
    }

    /**
     * Reads additionalImageTitle after checking the realm.
     */
    @Override
    public String realmGet$additionalImageTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.additionalImageTitleColKey);
    }

    /**
     * Sets additionalImageTitle. The construction branch writes through Table with the default
     * flag, and the normal branch writes through the row.
     */
    @Override
    public void realmSet$additionalImageTitle(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'additionalImageTitle' to null.");
            }
            row.getTable().setString(columnInfo.additionalImageTitleColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'additionalImageTitle' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.additionalImageTitleColKey, value);
    }

    /**
     * Reads additionalImageUrl after checking the realm.
     */
    @Override
    public String realmGet$additionalImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.additionalImageUrlColKey);
    }

    /**
     * Sets additionalImageUrl. The value is not checked for format, only for null.
     */
    @Override
    public void realmSet$additionalImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'additionalImageUrl' to null.");
            }
            row.getTable().setString(columnInfo.additionalImageUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'additionalImageUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.additionalImageUrlColKey, value);
    }

    /**
     * Reads the BOOLEAN column with getBoolean; a primitive result means there is no null case.
     */
    @Override
    public boolean realmGet$additionalImageIsQrCode() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.additionalImageIsQrCodeColKey);
    }

    /**
     * Sets additionalImageIsQrCode. It has no null check because the parameter is a primitive
     * boolean. The construction branch uses Table.setBoolean with the default flag, and the normal
     * branch uses Row.setBoolean.
     */
    @Override
    public void realmSet$additionalImageIsQrCode(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.additionalImageIsQrCodeColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.additionalImageIsQrCodeColKey, value);
    }

    /**
     * Reads bottomImageUrl after checking the realm.
     */
    @Override
    public String realmGet$bottomImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.bottomImageUrlColKey);
    }

    /**
     * Sets bottomImageUrl; null is refused and construction-time calls honour the accept-default
     * flag.
     */
    @Override
    public void realmSet$bottomImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'bottomImageUrl' to null.");
            }
            row.getTable().setString(columnInfo.bottomImageUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'bottomImageUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.bottomImageUrlColKey, value);
    }

    /**
     * Reads bottomImageClickActionUrl after checking the realm.
     */
    @Override
    public String realmGet$bottomImageClickActionUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.bottomImageClickActionUrlColKey);
    }

    /**
     * Sets bottomImageClickActionUrl as a required string. Nothing here validates it as a URL.
     */
    @Override
    public void realmSet$bottomImageClickActionUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'bottomImageClickActionUrl' to null.");
            }
            row.getTable().setString(columnInfo.bottomImageClickActionUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'bottomImageClickActionUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.bottomImageClickActionUrlColKey, value);
    }

    /**
     * Reads tagContent after checking the realm.
     */
    @Override
    public String realmGet$tagContent() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.tagContentColKey);
    }

    /**
     * Sets tagContent, throwing IllegalArgumentException on null.
     */
    @Override
    public void realmSet$tagContent(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'tagContent' to null.");
            }
            row.getTable().setString(columnInfo.tagContentColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'tagContent' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.tagContentColKey, value);
    }

    /**
     * Reads tagColor as stored text; nothing here parses it as a colour.
     */
    @Override
    public String realmGet$tagColor() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.tagColorColKey);
    }

    /**
     * Sets tagColor as a plain required string under the usual construction and null rules.
     */
    @Override
    public void realmSet$tagColor(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'tagColor' to null.");
            }
            row.getTable().setString(columnInfo.tagColorColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'tagColor' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.tagColorColKey, value);
    }

    /**
     * Reads holoContent after checking the realm.
     */
    @Override
    public String realmGet$holoContent() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.holoContentColKey);
    }

    /**
     * Sets holoContent. A null value, or a construction-time call without accepted defaults, never
     * reaches the column.
     */
    @Override
    public void realmSet$holoContent(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'holoContent' to null.");
            }
            row.getTable().setString(columnInfo.holoContentColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'holoContent' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.holoContentColKey, value);
    }

    /**
     * Reads infoContentHtml unchanged; nothing here escapes or sanitises the markup.
     */
    @Override
    public String realmGet$infoContentHtml() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.infoContentHtmlColKey);
    }

    /**
     * Sets infoContentHtml as an opaque required string, rejecting null.
     */
    @Override
    public void realmSet$infoContentHtml(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'infoContentHtml' to null.");
            }
            row.getTable().setString(columnInfo.infoContentHtmlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'infoContentHtml' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.infoContentHtmlColKey, value);
    }

    /**
     * Reads cardImageUrl after checking the realm.
     */
    @Override
    public String realmGet$cardImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.cardImageUrlColKey);
    }

    /**
     * Sets cardImageUrl under the required-string rules: no null, and construction writes only
     * when defaults are accepted.
     */
    @Override
    public void realmSet$cardImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'cardImageUrl' to null.");
            }
            row.getTable().setString(columnInfo.cardImageUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'cardImageUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.cardImageUrlColKey, value);
    }

    /**
     * Reads cardImageHologramUrl after checking the realm.
     */
    @Override
    public String realmGet$cardImageHologramUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.cardImageHologramUrlColKey);
    }

    /**
     * Sets cardImageHologramUrl; it shares the branch structure of the other string setters.
     */
    @Override
    public void realmSet$cardImageHologramUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'cardImageHologramUrl' to null.");
            }
            row.getTable().setString(columnInfo.cardImageHologramUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'cardImageHologramUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.cardImageHologramUrlColKey, value);
    }

    /**
     * Reads actionButtonRaw as stored, without parsing it.
     */
    @Override
    public String realmGet$actionButtonRaw() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.actionButtonRawColKey);
    }

    /**
     * Sets actionButtonRaw as an opaque required string; null throws IllegalArgumentException.
     */
    @Override
    public void realmSet$actionButtonRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'actionButtonRaw' to null.");
            }
            row.getTable().setString(columnInfo.actionButtonRawColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'actionButtonRaw' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.actionButtonRawColKey, value);
    }

    /**
     * Reads validFrom from the INTEGER column as a Java long.
     */
    @Override
    public long realmGet$validFrom() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.validFromColKey);
    }

    /**
     * Sets validFrom. There is no null check because the parameter is primitive. Nothing here
     * compares it with validUntil, so any ordering of the two values is stored as given.
     */
    @Override
    public void realmSet$validFrom(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.validFromColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.validFromColKey, value);
    }

    /**
     * Reads validUntil from the INTEGER column as a Java long.
     */
    @Override
    public long realmGet$validUntil() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.validUntilColKey);
    }

    /**
     * Sets validUntil through setLong. The construction branch passes the default flag through
     * Table, the same as validFrom.
     */
    @Override
    public void realmSet$validUntil(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.validUntilColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.validUntilColKey, value);
    }

    /**
     * Reads typeRaw as stored; nothing here maps it to any other type.
     */
    @Override
    public String realmGet$typeRaw() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.typeRawColKey);
    }

    /**
     * Sets typeRaw under the required-string rules: null is rejected, and construction writes
     * depend on the accept-default flag.
     */
    @Override
    public void realmSet$typeRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'typeRaw' to null.");
            }
            row.getTable().setString(columnInfo.typeRawColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'typeRaw' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.typeRawColKey, value);
    }

    /**
     * Describes the table this proxy expects: 36 persisted properties and no computed ones, with
     * column names equal to the field names. The booleans passed per property mark primary key,
     * index and required; only id is the primary key, none is marked indexed, and all 36 are
     * required.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The arguments are an empty public name, the internal class name, false for embedded, and
        // capacities of 36 persisted and 0 computed properties.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "StudentCard", false, 36, 0);
        // The primary key flag is set here alone; the update and insert paths rely on this string
        // column to find existing rows.
        builder.addPersistedProperty("", "id", RealmFieldType.STRING, true, false, true);
        builder.addPersistedProperty("", "uniId", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "source", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "accentColor", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "cardName", RealmFieldType.STRING, false, false, true);
        // sortScore is the only DOUBLE property; it is read with getDouble and written with
        // setDouble or nativeSetDouble elsewhere in this class.
        builder.addPersistedProperty("", "sortScore", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("", "additionalDataListRaw", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "profilePictureUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "logoUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "dataField1Title", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "dataField1Content", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "dataField2Title", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "dataField2Content", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "dataField3Title", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "dataField3Content", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "dataField4Title", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "dataField4Content", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "qrCodeTitle", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "qrCodeContent", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "barCodeTitle", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "barCodeContent", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "additionalImageTitle", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "additionalImageUrl", RealmFieldType.STRING, false, false, true);
        // The one BOOLEAN property; its accessors use getBoolean and setBoolean.
        builder.addPersistedProperty("", "additionalImageIsQrCode", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "bottomImageUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "bottomImageClickActionUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "tagContent", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "tagColor", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "holoContent", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "infoContentHtml", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "cardImageUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "cardImageHologramUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "actionButtonRaw", RealmFieldType.STRING, false, false, true);
        // validFrom and validUntil are INTEGER columns, handled through long getters and setters.
        builder.addPersistedProperty("", "validFrom", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "validUntil", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "typeRaw", RealmFieldType.STRING, false, false, true);
        // Produces the immutable schema description stored in expectedObjectSchemaInfo.
        return builder.build();
    }

    /**
     * Returns the shared instance built at class load; callers get the same object each time.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh key mapping from the given schema info each time it is called; the keys come
     * from that schema, not from expectedObjectSchemaInfo.
     */
    public static StudentCardColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new StudentCardColumnInfo(schemaInfo);
    }

    /**
     * The name matches the table name used in the schema builder and in StudentCardColumnInfo.
     */
    public static String getSimpleClassName() {
        return "StudentCard";
    }

    /**
     * Creates or updates a managed StudentCard from a JSONObject. With update true, a row whose id
     * matches the JSON id is reused; otherwise a new object is created with the JSON id as primary
     * key. Then each property present in the JSON is written through the proxy setters, and absent
     * keys are skipped. Example: update true with {"id":"a","cardName":"X"} and an existing row
     * "a" changes only cardName on that row.
     */
    public static StudentCard createOrUpdateUsingJsonObject(Realm realm, JSONObject json,
        boolean update) throws JSONException {
        // No fields are excluded when a new object is created from JSON.
        final List<String> excludeFields = Collections.<String> emptyList();
        // Stays null unless an existing row is found; the null test below then decides whether to
        // create a new object.
        StudentCard obj = null;
        if (update) {
            Table table = realm.getTable(StudentCard.class);
            // The primary key column is taken from the realm's current schema rather than from the
            // static expected schema.
            StudentCardColumnInfo columnInfo = (StudentCardColumnInfo) realm.getSchema().getColumnInfo(StudentCard.class);
            long pkColumnKey = columnInfo.idColKey;
            long rowIndex = Table.NO_MATCH;
            // org.json's isNull is true both for a JSON null and for a missing key, so in either
            // case the lookup is skipped and rowIndex stays NO_MATCH.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstString(pkColumnKey, json.getString("id"));
            }
            // A match means the row already exists and is wrapped in a proxy instead of being
            // created.
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The fourth argument false turns off accepted defaults, so any setter called
                    // while this proxy is being built returns early and does not overwrite the
                    // existing row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(StudentCard.class), false, Collections.emptyList());
                    obj = new io.realm.com_selnera_studo_db_StudentCardRealmProxy();
                } finally {
                    // Clearing in finally keeps a failed construction from leaving this row in the
                    // thread's context for the next proxy built on this thread.
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // Reached with no match or with update false. A missing id is an error here, so
            // {"cardName":"X"} throws IllegalArgumentException without creating anything.
            if (!json.has("id")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
            // A JSON null id creates the object with a null primary key; a present string becomes
            // the key.
            if (json.isNull("id")) {
                obj = (io.realm.com_selnera_studo_db_StudentCardRealmProxy) realm.createObjectInternal(StudentCard.class, null, true, excludeFields);
            } else {
                obj = (io.realm.com_selnera_studo_db_StudentCardRealmProxy) realm.createObjectInternal(StudentCard.class, json.getString("id"), true, excludeFields);
            }
        }
        // From here on, each property is written only if its key is present. A JSON null for a
        // string field reaches the proxy setter, which throws IllegalArgumentException because the
        // column is required.
        if (json.has("uniId")) {
            if (json.isNull("uniId")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$uniId(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$uniId((String) json.getString("uniId"));
            }
        }
        if (json.has("source")) {
            if (json.isNull("source")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$source(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$source((String) json.getString("source"));
            }
        }
        if (json.has("accentColor")) {
            if (json.isNull("accentColor")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$accentColor(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$accentColor((String) json.getString("accentColor"));
            }
        }
        if (json.has("cardName")) {
            if (json.isNull("cardName")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardName(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardName((String) json.getString("cardName"));
            }
        }
        // For the primitive sortScore, a JSON null is rejected here, since there is no null value
        // to pass to the setter.
        if (json.has("sortScore")) {
            if (json.isNull("sortScore")) {
                // Thrown after earlier fields may already have been written to the object.
                throw new IllegalArgumentException("Trying to set non-nullable field 'sortScore' to null.");
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$sortScore((double) json.getDouble("sortScore"));
            }
        }
        // Present keys are written in this fixed order, not in the order of the JSON text.
        if (json.has("additionalDataListRaw")) {
            if (json.isNull("additionalDataListRaw")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalDataListRaw(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalDataListRaw((String) json.getString("additionalDataListRaw"));
            }
        }
        if (json.has("profilePictureUrl")) {
            if (json.isNull("profilePictureUrl")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$profilePictureUrl(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$profilePictureUrl((String) json.getString("profilePictureUrl"));
            }
        }
        if (json.has("logoUrl")) {
            if (json.isNull("logoUrl")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$logoUrl(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$logoUrl((String) json.getString("logoUrl"));
            }
        }
        // The four title/content pairs are handled one key at a time, so a JSON object may carry a
        // title without its content and vice versa.
        if (json.has("dataField1Title")) {
            if (json.isNull("dataField1Title")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField1Title(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField1Title((String) json.getString("dataField1Title"));
            }
        }
        if (json.has("dataField1Content")) {
            if (json.isNull("dataField1Content")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField1Content(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField1Content((String) json.getString("dataField1Content"));
            }
        }
        if (json.has("dataField2Title")) {
            if (json.isNull("dataField2Title")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField2Title(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField2Title((String) json.getString("dataField2Title"));
            }
        }
        if (json.has("dataField2Content")) {
            if (json.isNull("dataField2Content")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField2Content(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField2Content((String) json.getString("dataField2Content"));
            }
        }
        if (json.has("dataField3Title")) {
            if (json.isNull("dataField3Title")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField3Title(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField3Title((String) json.getString("dataField3Title"));
            }
        }
        if (json.has("dataField3Content")) {
            if (json.isNull("dataField3Content")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField3Content(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField3Content((String) json.getString("dataField3Content"));
            }
        }
        if (json.has("dataField4Title")) {
            if (json.isNull("dataField4Title")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField4Title(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField4Title((String) json.getString("dataField4Title"));
            }
        }
        if (json.has("dataField4Content")) {
            if (json.isNull("dataField4Content")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField4Content(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField4Content((String) json.getString("dataField4Content"));
            }
        }
        // The QR and bar code fields are copied as plain strings; a missing key leaves the current
        // column value unchanged.
        if (json.has("qrCodeTitle")) {
            if (json.isNull("qrCodeTitle")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$qrCodeTitle(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$qrCodeTitle((String) json.getString("qrCodeTitle"));
            }
        }
        if (json.has("qrCodeContent")) {
            if (json.isNull("qrCodeContent")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$qrCodeContent(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$qrCodeContent((String) json.getString("qrCodeContent"));
            }
        }
        if (json.has("barCodeTitle")) {
            if (json.isNull("barCodeTitle")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$barCodeTitle(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$barCodeTitle((String) json.getString("barCodeTitle"));
            }
        }
        if (json.has("barCodeContent")) {
            if (json.isNull("barCodeContent")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$barCodeContent(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$barCodeContent((String) json.getString("barCodeContent"));
            }
        }
        if (json.has("additionalImageTitle")) {
            if (json.isNull("additionalImageTitle")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageTitle(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageTitle((String) json.getString("additionalImageTitle"));
            }
        }
        if (json.has("additionalImageUrl")) {
            if (json.isNull("additionalImageUrl")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageUrl(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageUrl((String) json.getString("additionalImageUrl"));
            }
        }
        // The boolean is primitive, so a JSON null is rejected here before getBoolean is called.
        if (json.has("additionalImageIsQrCode")) {
            if (json.isNull("additionalImageIsQrCode")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'additionalImageIsQrCode' to null.");
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageIsQrCode((boolean) json.getBoolean("additionalImageIsQrCode"));
            }
        }
        if (json.has("bottomImageUrl")) {
            if (json.isNull("bottomImageUrl")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$bottomImageUrl(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$bottomImageUrl((String) json.getString("bottomImageUrl"));
            }
        }
        if (json.has("bottomImageClickActionUrl")) {
            if (json.isNull("bottomImageClickActionUrl")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$bottomImageClickActionUrl(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$bottomImageClickActionUrl((String) json.getString("bottomImageClickActionUrl"));
            }
        }
        if (json.has("tagContent")) {
            if (json.isNull("tagContent")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$tagContent(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$tagContent((String) json.getString("tagContent"));
            }
        }
        if (json.has("tagColor")) {
            if (json.isNull("tagColor")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$tagColor(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$tagColor((String) json.getString("tagColor"));
            }
        }
        if (json.has("holoContent")) {
            if (json.isNull("holoContent")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$holoContent(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$holoContent((String) json.getString("holoContent"));
            }
        }
        // The HTML text is stored exactly as getString returns it.
        if (json.has("infoContentHtml")) {
            if (json.isNull("infoContentHtml")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$infoContentHtml(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$infoContentHtml((String) json.getString("infoContentHtml"));
            }
        }
        if (json.has("cardImageUrl")) {
            if (json.isNull("cardImageUrl")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardImageUrl(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardImageUrl((String) json.getString("cardImageUrl"));
            }
        }
        if (json.has("cardImageHologramUrl")) {
            if (json.isNull("cardImageHologramUrl")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardImageHologramUrl(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardImageHologramUrl((String) json.getString("cardImageHologramUrl"));
            }
        }
        if (json.has("actionButtonRaw")) {
            if (json.isNull("actionButtonRaw")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$actionButtonRaw(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$actionButtonRaw((String) json.getString("actionButtonRaw"));
            }
        }
        // validFrom is primitive; JSON null throws here, and a present value is read through
        // getLong.
        if (json.has("validFrom")) {
            if (json.isNull("validFrom")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'validFrom' to null.");
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$validFrom((long) json.getLong("validFrom"));
            }
        }
        // Same rule as validFrom: null is refused, and a present value is read with getLong.
        if (json.has("validUntil")) {
            if (json.isNull("validUntil")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'validUntil' to null.");
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$validUntil((long) json.getLong("validUntil"));
            }
        }
        // typeRaw is the last property handled; keys that are not StudentCard properties are
        // ignored in this method because no branch reads them.
        if (json.has("typeRaw")) {
            if (json.isNull("typeRaw")) {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$typeRaw(null);
            } else {
                ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$typeRaw((String) json.getString("typeRaw"));
            }
        }
        // Returns the managed proxy, either the wrapped existing row or the newly created object.
        return obj;
    }

    /**
     * Reads one JSON object from a streaming reader into a plain StudentCard, then hands it to
     * copyToRealmOrUpdate, so the update-or-create decision happens there by primary key. Unknown
     * names are skipped. An "id" name must appear, but its value may be null. Example:
     * {"id":"a","foo":1} reads id, skips foo, and copies a card with key "a".
     */
    @TargetApi(11)
    public static StudentCard createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Records that the "id" name was seen, whatever its value; the check after endObject
        // depends on it.
        boolean jsonHasPrimaryKey = false;
        // A plain object, not a proxy; its setters are the model's own, so nothing touches the
        // realm until the final copy.
        final StudentCard obj = new StudentCard();
        // Consumes the opening brace; input that does not start with an object makes the reader
        // fail here.
        reader.beginObject();
        // Loops over name/value pairs until the closing brace, in the order they appear in the
        // stream.
        while (reader.hasNext()) {
            // Each branch must consume exactly one value so that the next nextName call lines up
            // with the following pair.
            String name = reader.nextName();
            if (name.equals("id")) {
                // peek checks for a JSON null without consuming it; a null must be skipped
                // explicitly, since nextString would not accept it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$id(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$id((String) reader.nextString());
                }
                // Set after either branch, so {"id":null} counts as having the primary key.
                jsonHasPrimaryKey = true;
            } else if (name.equals("uniId")) {
                // String fields follow one pattern: skip a null token and pass null to the setter,
                // or read the text with nextString.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$uniId(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$uniId((String) reader.nextString());
                }
            } else if (name.equals("source")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$source(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$source((String) reader.nextString());
                }
            } else if (name.equals("accentColor")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$accentColor(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$accentColor((String) reader.nextString());
                }
            } else if (name.equals("cardName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardName(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardName((String) reader.nextString());
                }
            } else if (name.equals("sortScore")) {
                // Primitive fields cannot hold null, so a null token is consumed and then
                // rejected.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // Thrown in the middle of the stream; the reader is left inside the object and
                    // nothing is copied into the realm.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'sortScore' to null.");
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$sortScore((double) reader.nextDouble());
                }
            } else if (name.equals("additionalDataListRaw")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalDataListRaw(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalDataListRaw((String) reader.nextString());
                }
            } else if (name.equals("profilePictureUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$profilePictureUrl(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$profilePictureUrl((String) reader.nextString());
                }
            } else if (name.equals("logoUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$logoUrl(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$logoUrl((String) reader.nextString());
                }
            } else if (name.equals("dataField1Title")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField1Title(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField1Title((String) reader.nextString());
                }
            } else if (name.equals("dataField1Content")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField1Content(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField1Content((String) reader.nextString());
                }
            } else if (name.equals("dataField2Title")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField2Title(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField2Title((String) reader.nextString());
                }
            } else if (name.equals("dataField2Content")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField2Content(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField2Content((String) reader.nextString());
                }
            } else if (name.equals("dataField3Title")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField3Title(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField3Title((String) reader.nextString());
                }
            } else if (name.equals("dataField3Content")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField3Content(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField3Content((String) reader.nextString());
                }
            } else if (name.equals("dataField4Title")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField4Title(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField4Title((String) reader.nextString());
                }
            } else if (name.equals("dataField4Content")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField4Content(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$dataField4Content((String) reader.nextString());
                }
            } else if (name.equals("qrCodeTitle")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$qrCodeTitle(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$qrCodeTitle((String) reader.nextString());
                }
            } else if (name.equals("qrCodeContent")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$qrCodeContent(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$qrCodeContent((String) reader.nextString());
                }
            } else if (name.equals("barCodeTitle")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$barCodeTitle(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$barCodeTitle((String) reader.nextString());
                }
            } else if (name.equals("barCodeContent")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$barCodeContent(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$barCodeContent((String) reader.nextString());
                }
            } else if (name.equals("additionalImageTitle")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageTitle(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageTitle((String) reader.nextString());
                }
            } else if (name.equals("additionalImageUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageUrl(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageUrl((String) reader.nextString());
                }
            } else if (name.equals("additionalImageIsQrCode")) {
                // The boolean is read with nextBoolean; a null token is rejected, as for the other
                // primitives.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'additionalImageIsQrCode' to null.");
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$additionalImageIsQrCode((boolean) reader.nextBoolean());
                }
            } else if (name.equals("bottomImageUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$bottomImageUrl(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$bottomImageUrl((String) reader.nextString());
                }
            } else if (name.equals("bottomImageClickActionUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$bottomImageClickActionUrl(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$bottomImageClickActionUrl((String) reader.nextString());
                }
            } else if (name.equals("tagContent")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$tagContent(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$tagContent((String) reader.nextString());
                }
            } else if (name.equals("tagColor")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$tagColor(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$tagColor((String) reader.nextString());
                }
            } else if (name.equals("holoContent")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$holoContent(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$holoContent((String) reader.nextString());
                }
            } else if (name.equals("infoContentHtml")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$infoContentHtml(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$infoContentHtml((String) reader.nextString());
                }
            } else if (name.equals("cardImageUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardImageUrl(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardImageUrl((String) reader.nextString());
                }
            } else if (name.equals("cardImageHologramUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardImageHologramUrl(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$cardImageHologramUrl((String) reader.nextString());
                }
            } else if (name.equals("actionButtonRaw")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$actionButtonRaw(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$actionButtonRaw((String) reader.nextString());
                }
            } else if (name.equals("validFrom")) {
                // validFrom is read with nextLong; a null token throws after being skipped.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'validFrom' to null.");
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$validFrom((long) reader.nextLong());
                }
            } else if (name.equals("validUntil")) {
                // Same handling as validFrom for the second long field.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'validUntil' to null.");
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$validUntil((long) reader.nextLong());
                }
            } else if (name.equals("typeRaw")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$typeRaw(null);
                } else {
                    ((com_selnera_studo_db_StudentCardRealmProxyInterface) obj).realmSet$typeRaw((String) reader.nextString());
                }
            } else {
                // Unknown names have their whole value skipped, nested objects or arrays included,
                // so extra JSON properties are tolerated.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader positioned after this object.
        reader.endObject();
        // A stream without an "id" name fails here, after the whole object has been read.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // The copy creates or updates the row keyed by the parsed id and returns the managed
        // instance.
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Returns a managed StudentCard for the given object. A live proxy already in this realm's
     * file is returned unchanged. Results already in the cache are reused. With update true and a
     * row that has the same id, that row is overwritten through update; otherwise copy creates a
     * new row.
     */
    public static StudentCard copyOrUpdate(Realm realm, StudentCardColumnInfo columnInfo, StudentCard object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen proxies skip this shortcut and are copied like plain objects, so a frozen
        // instance of this file yields a live managed copy.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
                // A proxy owned by a realm on another thread is refused outright rather than read
                // across threads.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same path means the same file, so the object is already managed here and needs
                // no copy.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to results from earlier in the same operation, so an
        // object reached twice is copied once.
        Object realmObject = cache.get(object);
        if (realmObject != null) {
            return (StudentCard) realmObject;
        }

        StudentCard realmObjectCopy = null;
        // Becomes false when no row with the same id exists, which routes the object to copy even
        // though update was requested.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(StudentCard.class);
            long pkColumnKey = columnInfo.idColKey;
            String value = ((com_selnera_studo_db_StudentCardRealmProxyInterface) object).realmGet$id();
            // Looks up the existing row by the id read from the source object.
            long rowIndex = table.findFirstString(pkColumnKey, value);
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // Accepted defaults are off, so construction-time setter calls return early
                    // and cannot overwrite the existing row before update writes the new values.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.emptyList());
                    realmObjectCopy = new io.realm.com_selnera_studo_db_StudentCardRealmProxy();
                    // Cached before update runs, so any later lookup of this source object in the
                    // same operation finds this proxy.
                    cache.put(object, (RealmObjectProxy) realmObjectCopy);
                } finally {
                    // Cleared in finally so the thread context never keeps this row after a failed
                    // construction.
                    objectContext.clear();
                }
            }
        }

        if (canUpdate) {
            // Overwrites the found row with the source's values and returns the proxy for it.
            return update(realm, columnInfo, realmObjectCopy, object, cache, flags);
        } else {
            // Inserts a new row; with update false, an id that is already in use is left to the
            // builder to handle.
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Inserts a new row built from newObject's 36 values and returns a proxy bound to it. A cache
     * hit returns the earlier result, so an object already processed in this operation is not
     * inserted twice.
     */
    public static StudentCard copy(Realm realm, StudentCardColumnInfo columnInfo, StudentCard newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Object realmObject = cache.get(newObject);
        if (realmObject != null) {
            return (StudentCard) realmObject;
        }

        // Getters are called on this reference below; for a plain object they read its fields, and
        // for a proxy they read its row.
        StudentCard realmObjectSource = (StudentCard) newObject;

        Table table = realm.getTable(StudentCard.class);
        // The builder collects every column value and creates the object in one step; the flags
        // passed in go to the builder.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idColKey, realmObjectSource.realmGet$id());
        // Each required property is added under its cached key, primary key first, so the row is
        // created with every column filled.
        builder.addString(columnInfo.uniIdColKey, realmObjectSource.realmGet$uniId());
        builder.addString(columnInfo.sourceColKey, realmObjectSource.realmGet$source());
        builder.addString(columnInfo.accentColorColKey, realmObjectSource.realmGet$accentColor());
        builder.addString(columnInfo.cardNameColKey, realmObjectSource.realmGet$cardName());
        // Primitive values are added directly; there is no null case for them.
        builder.addDouble(columnInfo.sortScoreColKey, realmObjectSource.realmGet$sortScore());
        builder.addString(columnInfo.additionalDataListRawColKey, realmObjectSource.realmGet$additionalDataListRaw());
        builder.addString(columnInfo.profilePictureUrlColKey, realmObjectSource.realmGet$profilePictureUrl());
        builder.addString(columnInfo.logoUrlColKey, realmObjectSource.realmGet$logoUrl());
        builder.addString(columnInfo.dataField1TitleColKey, realmObjectSource.realmGet$dataField1Title());
        builder.addString(columnInfo.dataField1ContentColKey, realmObjectSource.realmGet$dataField1Content());
        builder.addString(columnInfo.dataField2TitleColKey, realmObjectSource.realmGet$dataField2Title());
        builder.addString(columnInfo.dataField2ContentColKey, realmObjectSource.realmGet$dataField2Content());
        builder.addString(columnInfo.dataField3TitleColKey, realmObjectSource.realmGet$dataField3Title());
        builder.addString(columnInfo.dataField3ContentColKey, realmObjectSource.realmGet$dataField3Content());
        builder.addString(columnInfo.dataField4TitleColKey, realmObjectSource.realmGet$dataField4Title());
        builder.addString(columnInfo.dataField4ContentColKey, realmObjectSource.realmGet$dataField4Content());
        builder.addString(columnInfo.qrCodeTitleColKey, realmObjectSource.realmGet$qrCodeTitle());
        builder.addString(columnInfo.qrCodeContentColKey, realmObjectSource.realmGet$qrCodeContent());
        builder.addString(columnInfo.barCodeTitleColKey, realmObjectSource.realmGet$barCodeTitle());
        builder.addString(columnInfo.barCodeContentColKey, realmObjectSource.realmGet$barCodeContent());
        builder.addString(columnInfo.additionalImageTitleColKey, realmObjectSource.realmGet$additionalImageTitle());
        builder.addString(columnInfo.additionalImageUrlColKey, realmObjectSource.realmGet$additionalImageUrl());
        builder.addBoolean(columnInfo.additionalImageIsQrCodeColKey, realmObjectSource.realmGet$additionalImageIsQrCode());
        builder.addString(columnInfo.bottomImageUrlColKey, realmObjectSource.realmGet$bottomImageUrl());
        builder.addString(columnInfo.bottomImageClickActionUrlColKey, realmObjectSource.realmGet$bottomImageClickActionUrl());
        builder.addString(columnInfo.tagContentColKey, realmObjectSource.realmGet$tagContent());
        builder.addString(columnInfo.tagColorColKey, realmObjectSource.realmGet$tagColor());
        builder.addString(columnInfo.holoContentColKey, realmObjectSource.realmGet$holoContent());
        builder.addString(columnInfo.infoContentHtmlColKey, realmObjectSource.realmGet$infoContentHtml());
        builder.addString(columnInfo.cardImageUrlColKey, realmObjectSource.realmGet$cardImageUrl());
        builder.addString(columnInfo.cardImageHologramUrlColKey, realmObjectSource.realmGet$cardImageHologramUrl());
        builder.addString(columnInfo.actionButtonRawColKey, realmObjectSource.realmGet$actionButtonRaw());
        builder.addInteger(columnInfo.validFromColKey, realmObjectSource.realmGet$validFrom());
        builder.addInteger(columnInfo.validUntilColKey, realmObjectSource.realmGet$validUntil());
        builder.addString(columnInfo.typeRawColKey, realmObjectSource.realmGet$typeRaw());

        // createNewObject inserts the row, and newProxyInstance binds a fresh proxy to it.
        com_selnera_studo_db_StudentCardRealmProxy realmObjectCopy = newProxyInstance(realm, builder.createNewObject());
        // Recorded so later occurrences of the same source object in this operation resolve to
        // this proxy.
        cache.put(newObject, realmObjectCopy);
        return realmObjectCopy;
    }

    /**
     * Builds a proxy on an existing row by setting the thread's object context, constructing, then
     * clearing it. Accepted defaults are off, so construction-time setter calls leave the row
     * alone.
     */
    static com_selnera_studo_db_StudentCardRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(StudentCard.class), false, Collections.<String>emptyList());
        com_selnera_studo_db_StudentCardRealmProxy obj = new com_selnera_studo_db_StudentCardRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Inserts one object through native table calls without creating a proxy, and returns the
     * object key of its row. A live proxy already in this realm's file returns its own key.
     * Otherwise an existing row with the same id throws a duplicate-key exception. Null strings
     * are not written, and primitives are written every time.
     */
    public static long insert(Realm realm, StudentCard object, Map<RealmModel,Long> cache) {
        // The four conditions together mean the object is a live, managed row in this same file,
        // so nothing has to be inserted.
        if (object instanceof RealmObjectProxy
                    && !RealmObject.isFrozen(object)
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey();
        }
        Table table = realm.getTable(StudentCard.class);
        // The native pointer is fetched once and used for every write below.
        long tableNativePtr = table.getNativePtr();
        StudentCardColumnInfo columnInfo = (StudentCardColumnInfo) realm.getSchema().getColumnInfo(StudentCard.class);
        long pkColumnKey = columnInfo.idColKey;
        String primaryKeyValue = ((com_selnera_studo_db_StudentCardRealmProxyInterface) object).realmGet$id();
        long rowIndex = Table.NO_MATCH;
        // With a null id the lookup is skipped and the row is created with a null primary key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            // A new row is created with its primary key set, so id is not written again among the
            // fields below.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        } else {
            // Insert never overwrites: finding the id already present throws instead of reusing
            // the row.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The source object is mapped to its key before its fields are written.
        cache.put(object, rowIndex);
        String realmGet$uniId = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$uniId();
        // Null strings are skipped rather than written, so the column keeps whatever the newly
        // created row holds.
        if (realmGet$uniId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniIdColKey, rowIndex, realmGet$uniId, false);
        }
        String realmGet$source = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$source();
        if (realmGet$source != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sourceColKey, rowIndex, realmGet$source, false);
        }
        String realmGet$accentColor = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$accentColor();
        if (realmGet$accentColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.accentColorColKey, rowIndex, realmGet$accentColor, false);
        }
        String realmGet$cardName = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardName();
        if (realmGet$cardName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cardNameColKey, rowIndex, realmGet$cardName, false);
        }
        // Primitive columns are written unconditionally with the source's current value.
        Table.nativeSetDouble(tableNativePtr, columnInfo.sortScoreColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$sortScore(), false);
        String realmGet$additionalDataListRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalDataListRaw();
        if (realmGet$additionalDataListRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.additionalDataListRawColKey, rowIndex, realmGet$additionalDataListRaw, false);
        }
        String realmGet$profilePictureUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$profilePictureUrl();
        if (realmGet$profilePictureUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.profilePictureUrlColKey, rowIndex, realmGet$profilePictureUrl, false);
        }
        String realmGet$logoUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$logoUrl();
        if (realmGet$logoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.logoUrlColKey, rowIndex, realmGet$logoUrl, false);
        }
        String realmGet$dataField1Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField1Title();
        if (realmGet$dataField1Title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField1TitleColKey, rowIndex, realmGet$dataField1Title, false);
        }
        String realmGet$dataField1Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField1Content();
        if (realmGet$dataField1Content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField1ContentColKey, rowIndex, realmGet$dataField1Content, false);
        }
        String realmGet$dataField2Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField2Title();
        if (realmGet$dataField2Title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField2TitleColKey, rowIndex, realmGet$dataField2Title, false);
        }
        String realmGet$dataField2Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField2Content();
        if (realmGet$dataField2Content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField2ContentColKey, rowIndex, realmGet$dataField2Content, false);
        }
        String realmGet$dataField3Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField3Title();
        if (realmGet$dataField3Title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField3TitleColKey, rowIndex, realmGet$dataField3Title, false);
        }
        String realmGet$dataField3Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField3Content();
        if (realmGet$dataField3Content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField3ContentColKey, rowIndex, realmGet$dataField3Content, false);
        }
        String realmGet$dataField4Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField4Title();
        if (realmGet$dataField4Title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField4TitleColKey, rowIndex, realmGet$dataField4Title, false);
        }
        String realmGet$dataField4Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField4Content();
        if (realmGet$dataField4Content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField4ContentColKey, rowIndex, realmGet$dataField4Content, false);
        }
        String realmGet$qrCodeTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$qrCodeTitle();
        if (realmGet$qrCodeTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.qrCodeTitleColKey, rowIndex, realmGet$qrCodeTitle, false);
        }
        String realmGet$qrCodeContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$qrCodeContent();
        if (realmGet$qrCodeContent != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.qrCodeContentColKey, rowIndex, realmGet$qrCodeContent, false);
        }
        String realmGet$barCodeTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$barCodeTitle();
        if (realmGet$barCodeTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.barCodeTitleColKey, rowIndex, realmGet$barCodeTitle, false);
        }
        String realmGet$barCodeContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$barCodeContent();
        if (realmGet$barCodeContent != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.barCodeContentColKey, rowIndex, realmGet$barCodeContent, false);
        }
        String realmGet$additionalImageTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageTitle();
        if (realmGet$additionalImageTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.additionalImageTitleColKey, rowIndex, realmGet$additionalImageTitle, false);
        }
        String realmGet$additionalImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageUrl();
        if (realmGet$additionalImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.additionalImageUrlColKey, rowIndex, realmGet$additionalImageUrl, false);
        }
        // The boolean is written without a null test because its getter returns a primitive.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.additionalImageIsQrCodeColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageIsQrCode(), false);
        String realmGet$bottomImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$bottomImageUrl();
        if (realmGet$bottomImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bottomImageUrlColKey, rowIndex, realmGet$bottomImageUrl, false);
        }
        String realmGet$bottomImageClickActionUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$bottomImageClickActionUrl();
        if (realmGet$bottomImageClickActionUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bottomImageClickActionUrlColKey, rowIndex, realmGet$bottomImageClickActionUrl, false);
        }
        String realmGet$tagContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$tagContent();
        if (realmGet$tagContent != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tagContentColKey, rowIndex, realmGet$tagContent, false);
        }
        String realmGet$tagColor = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$tagColor();
        if (realmGet$tagColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tagColorColKey, rowIndex, realmGet$tagColor, false);
        }
        String realmGet$holoContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$holoContent();
        if (realmGet$holoContent != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.holoContentColKey, rowIndex, realmGet$holoContent, false);
        }
        String realmGet$infoContentHtml = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$infoContentHtml();
        if (realmGet$infoContentHtml != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.infoContentHtmlColKey, rowIndex, realmGet$infoContentHtml, false);
        }
        String realmGet$cardImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardImageUrl();
        if (realmGet$cardImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cardImageUrlColKey, rowIndex, realmGet$cardImageUrl, false);
        }
        String realmGet$cardImageHologramUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardImageHologramUrl();
        if (realmGet$cardImageHologramUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cardImageHologramUrlColKey, rowIndex, realmGet$cardImageHologramUrl, false);
        }
        String realmGet$actionButtonRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$actionButtonRaw();
        if (realmGet$actionButtonRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.actionButtonRawColKey, rowIndex, realmGet$actionButtonRaw, false);
        }
        // Both long columns are written unconditionally, one call each.
        Table.nativeSetLong(tableNativePtr, columnInfo.validFromColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$validFrom(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.validUntilColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$validUntil(), false);
        String realmGet$typeRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$typeRaw();
        if (realmGet$typeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeRawColKey, rowIndex, realmGet$typeRaw, false);
        }
        // Returns the key produced by createRowWithPrimaryKey.
        return rowIndex;
    }

    /**
     * Bulk form of insert. It walks the iterator and writes each object's fields through native
     * calls, recording each object's key in the caller's cache. The same instance met twice is
     * skipped the second time. Two distinct instances with the same id make the second one throw a
     * duplicate-key exception.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(StudentCard.class);
        long tableNativePtr = table.getNativePtr();
        // Table, pointer and column keys are resolved once before the loop and reused for every
        // object.
        StudentCardColumnInfo columnInfo = (StudentCardColumnInfo) realm.getSchema().getColumnInfo(StudentCard.class);
        long pkColumnKey = columnInfo.idColKey;
        StudentCard object = null;
        while (objects.hasNext()) {
            object = (StudentCard) objects.next();
            // Objects already handled, in this call or earlier with the same cache, are skipped
            // without writing.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy
                        && !RealmObject.isFrozen(object)
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // A live proxy in this file is recorded with its own key and not copied.
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                continue;
            }
            String primaryKeyValue = ((com_selnera_studo_db_StudentCardRealmProxyInterface) object).realmGet$id();
            long rowIndex = Table.NO_MATCH;
            // As in the single-object form, a null id skips the lookup and creates a row with a
            // null primary key.
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
            } else {
                // An id already in the table, including one inserted earlier in this loop by
                // another instance, throws here.
                Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
            }
            // Cached before the field writes, the same order as the single-object insert.
            cache.put(object, rowIndex);
            String realmGet$uniId = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$uniId();
            // Null strings are skipped, so a fresh row's column is left as created.
            if (realmGet$uniId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniIdColKey, rowIndex, realmGet$uniId, false);
            }
            String realmGet$source = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$source();
            if (realmGet$source != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.sourceColKey, rowIndex, realmGet$source, false);
            }
            String realmGet$accentColor = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$accentColor();
            if (realmGet$accentColor != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.accentColorColKey, rowIndex, realmGet$accentColor, false);
            }
            String realmGet$cardName = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardName();
            if (realmGet$cardName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cardNameColKey, rowIndex, realmGet$cardName, false);
            }
            // Primitive values are always written for each object.
            Table.nativeSetDouble(tableNativePtr, columnInfo.sortScoreColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$sortScore(), false);
            String realmGet$additionalDataListRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalDataListRaw();
            if (realmGet$additionalDataListRaw != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.additionalDataListRawColKey, rowIndex, realmGet$additionalDataListRaw, false);
            }
            String realmGet$profilePictureUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$profilePictureUrl();
            if (realmGet$profilePictureUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.profilePictureUrlColKey, rowIndex, realmGet$profilePictureUrl, false);
            }
            String realmGet$logoUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$logoUrl();
            if (realmGet$logoUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.logoUrlColKey, rowIndex, realmGet$logoUrl, false);
            }
            String realmGet$dataField1Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField1Title();
            if (realmGet$dataField1Title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField1TitleColKey, rowIndex, realmGet$dataField1Title, false);
            }
            String realmGet$dataField1Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField1Content();
            if (realmGet$dataField1Content != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField1ContentColKey, rowIndex, realmGet$dataField1Content, false);
            }
            String realmGet$dataField2Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField2Title();
            if (realmGet$dataField2Title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField2TitleColKey, rowIndex, realmGet$dataField2Title, false);
            }
            String realmGet$dataField2Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField2Content();
            if (realmGet$dataField2Content != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField2ContentColKey, rowIndex, realmGet$dataField2Content, false);
            }
            String realmGet$dataField3Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField3Title();
            if (realmGet$dataField3Title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField3TitleColKey, rowIndex, realmGet$dataField3Title, false);
            }
            String realmGet$dataField3Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField3Content();
            if (realmGet$dataField3Content != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField3ContentColKey, rowIndex, realmGet$dataField3Content, false);
            }
            String realmGet$dataField4Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField4Title();
            if (realmGet$dataField4Title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField4TitleColKey, rowIndex, realmGet$dataField4Title, false);
            }
            String realmGet$dataField4Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField4Content();
            if (realmGet$dataField4Content != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField4ContentColKey, rowIndex, realmGet$dataField4Content, false);
            }
            String realmGet$qrCodeTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$qrCodeTitle();
            if (realmGet$qrCodeTitle != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.qrCodeTitleColKey, rowIndex, realmGet$qrCodeTitle, false);
            }
            String realmGet$qrCodeContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$qrCodeContent();
            if (realmGet$qrCodeContent != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.qrCodeContentColKey, rowIndex, realmGet$qrCodeContent, false);
            }
            String realmGet$barCodeTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$barCodeTitle();
            if (realmGet$barCodeTitle != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.barCodeTitleColKey, rowIndex, realmGet$barCodeTitle, false);
            }
            String realmGet$barCodeContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$barCodeContent();
            if (realmGet$barCodeContent != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.barCodeContentColKey, rowIndex, realmGet$barCodeContent, false);
            }
            String realmGet$additionalImageTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageTitle();
            if (realmGet$additionalImageTitle != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.additionalImageTitleColKey, rowIndex, realmGet$additionalImageTitle, false);
            }
            String realmGet$additionalImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageUrl();
            if (realmGet$additionalImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.additionalImageUrlColKey, rowIndex, realmGet$additionalImageUrl, false);
            }
            // Boolean written unconditionally from the primitive getter.
            Table.nativeSetBoolean(tableNativePtr, columnInfo.additionalImageIsQrCodeColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageIsQrCode(), false);
            String realmGet$bottomImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$bottomImageUrl();
            if (realmGet$bottomImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.bottomImageUrlColKey, rowIndex, realmGet$bottomImageUrl, false);
            }
            String realmGet$bottomImageClickActionUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$bottomImageClickActionUrl();
            if (realmGet$bottomImageClickActionUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.bottomImageClickActionUrlColKey, rowIndex, realmGet$bottomImageClickActionUrl, false);
            }
            String realmGet$tagContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$tagContent();
            if (realmGet$tagContent != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.tagContentColKey, rowIndex, realmGet$tagContent, false);
            }
            String realmGet$tagColor = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$tagColor();
            if (realmGet$tagColor != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.tagColorColKey, rowIndex, realmGet$tagColor, false);
            }
            String realmGet$holoContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$holoContent();
            if (realmGet$holoContent != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.holoContentColKey, rowIndex, realmGet$holoContent, false);
            }
            String realmGet$infoContentHtml = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$infoContentHtml();
            if (realmGet$infoContentHtml != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.infoContentHtmlColKey, rowIndex, realmGet$infoContentHtml, false);
            }
            String realmGet$cardImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardImageUrl();
            if (realmGet$cardImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cardImageUrlColKey, rowIndex, realmGet$cardImageUrl, false);
            }
            String realmGet$cardImageHologramUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardImageHologramUrl();
            if (realmGet$cardImageHologramUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cardImageHologramUrlColKey, rowIndex, realmGet$cardImageHologramUrl, false);
            }
            String realmGet$actionButtonRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$actionButtonRaw();
            if (realmGet$actionButtonRaw != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.actionButtonRawColKey, rowIndex, realmGet$actionButtonRaw, false);
            }
            // validFrom and validUntil are written for every object in the loop.
            Table.nativeSetLong(tableNativePtr, columnInfo.validFromColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$validFrom(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.validUntilColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$validUntil(), false);
            String realmGet$typeRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$typeRaw();
            // typeRaw is the last column written for each object before the loop moves on.
            if (realmGet$typeRaw != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.typeRawColKey, rowIndex, realmGet$typeRaw, false);
            }
        }
    }

    /**
     * Like insert, but an existing row with the same id is reused and overwritten instead of
     * raising a duplicate error. Null string values are written as null through nativeSetNull, so
     * the stored values mirror the source object. Returns the object key of the row written.
     */
    public static long insertOrUpdate(Realm realm, StudentCard object, Map<RealmModel,Long> cache) {
        // A live proxy of this same file is returned by its own key without rewriting any fields.
        if (object instanceof RealmObjectProxy
                    && !RealmObject.isFrozen(object)
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey();
        }
        Table table = realm.getTable(StudentCard.class);
        long tableNativePtr = table.getNativePtr();
        StudentCardColumnInfo columnInfo = (StudentCardColumnInfo) realm.getSchema().getColumnInfo(StudentCard.class);
        long pkColumnKey = columnInfo.idColKey;
        String primaryKeyValue = ((com_selnera_studo_db_StudentCardRealmProxyInterface) object).realmGet$id();
        long rowIndex = Table.NO_MATCH;
        // A null id skips the lookup, so a new row with a null primary key is created.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            // Only a missing id creates a row; a match is reused as is, which is the difference
            // from insert.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        }
        // Maps the source object to the row key before the field writes.
        cache.put(object, rowIndex);
        String realmGet$uniId = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$uniId();
        if (realmGet$uniId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniIdColKey, rowIndex, realmGet$uniId, false);
        } else {
            // Unlike insert, a null string is written explicitly, so an older value in a reused
            // row is cleared rather than kept.
            Table.nativeSetNull(tableNativePtr, columnInfo.uniIdColKey, rowIndex, false);
        }
        String realmGet$source = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$source();
        if (realmGet$source != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sourceColKey, rowIndex, realmGet$source, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sourceColKey, rowIndex, false);
        }
        String realmGet$accentColor = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$accentColor();
        if (realmGet$accentColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.accentColorColKey, rowIndex, realmGet$accentColor, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.accentColorColKey, rowIndex, false);
        }
        String realmGet$cardName = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardName();
        if (realmGet$cardName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cardNameColKey, rowIndex, realmGet$cardName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cardNameColKey, rowIndex, false);
        }
        // Primitive columns are overwritten unconditionally with the source's values.
        Table.nativeSetDouble(tableNativePtr, columnInfo.sortScoreColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$sortScore(), false);
        String realmGet$additionalDataListRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalDataListRaw();
        if (realmGet$additionalDataListRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.additionalDataListRawColKey, rowIndex, realmGet$additionalDataListRaw, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.additionalDataListRawColKey, rowIndex, false);
        }
        String realmGet$profilePictureUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$profilePictureUrl();
        if (realmGet$profilePictureUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.profilePictureUrlColKey, rowIndex, realmGet$profilePictureUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.profilePictureUrlColKey, rowIndex, false);
        }
        String realmGet$logoUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$logoUrl();
        if (realmGet$logoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.logoUrlColKey, rowIndex, realmGet$logoUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.logoUrlColKey, rowIndex, false);
        }
        String realmGet$dataField1Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField1Title();
        if (realmGet$dataField1Title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField1TitleColKey, rowIndex, realmGet$dataField1Title, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dataField1TitleColKey, rowIndex, false);
        }
        String realmGet$dataField1Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField1Content();
        if (realmGet$dataField1Content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField1ContentColKey, rowIndex, realmGet$dataField1Content, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dataField1ContentColKey, rowIndex, false);
        }
        String realmGet$dataField2Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField2Title();
        if (realmGet$dataField2Title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField2TitleColKey, rowIndex, realmGet$dataField2Title, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dataField2TitleColKey, rowIndex, false);
        }
        String realmGet$dataField2Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField2Content();
        if (realmGet$dataField2Content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField2ContentColKey, rowIndex, realmGet$dataField2Content, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dataField2ContentColKey, rowIndex, false);
        }
        String realmGet$dataField3Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField3Title();
        if (realmGet$dataField3Title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField3TitleColKey, rowIndex, realmGet$dataField3Title, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dataField3TitleColKey, rowIndex, false);
        }
        String realmGet$dataField3Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField3Content();
        if (realmGet$dataField3Content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField3ContentColKey, rowIndex, realmGet$dataField3Content, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dataField3ContentColKey, rowIndex, false);
        }
        String realmGet$dataField4Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField4Title();
        if (realmGet$dataField4Title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField4TitleColKey, rowIndex, realmGet$dataField4Title, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dataField4TitleColKey, rowIndex, false);
        }
        String realmGet$dataField4Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField4Content();
        if (realmGet$dataField4Content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dataField4ContentColKey, rowIndex, realmGet$dataField4Content, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dataField4ContentColKey, rowIndex, false);
        }
        String realmGet$qrCodeTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$qrCodeTitle();
        if (realmGet$qrCodeTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.qrCodeTitleColKey, rowIndex, realmGet$qrCodeTitle, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.qrCodeTitleColKey, rowIndex, false);
        }
        String realmGet$qrCodeContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$qrCodeContent();
        if (realmGet$qrCodeContent != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.qrCodeContentColKey, rowIndex, realmGet$qrCodeContent, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.qrCodeContentColKey, rowIndex, false);
        }
        String realmGet$barCodeTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$barCodeTitle();
        if (realmGet$barCodeTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.barCodeTitleColKey, rowIndex, realmGet$barCodeTitle, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.barCodeTitleColKey, rowIndex, false);
        }
        String realmGet$barCodeContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$barCodeContent();
        if (realmGet$barCodeContent != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.barCodeContentColKey, rowIndex, realmGet$barCodeContent, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.barCodeContentColKey, rowIndex, false);
        }
        String realmGet$additionalImageTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageTitle();
        if (realmGet$additionalImageTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.additionalImageTitleColKey, rowIndex, realmGet$additionalImageTitle, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.additionalImageTitleColKey, rowIndex, false);
        }
        String realmGet$additionalImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageUrl();
        if (realmGet$additionalImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.additionalImageUrlColKey, rowIndex, realmGet$additionalImageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.additionalImageUrlColKey, rowIndex, false);
        }
        // The boolean is always overwritten; it has no null case.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.additionalImageIsQrCodeColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageIsQrCode(), false);
        String realmGet$bottomImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$bottomImageUrl();
        if (realmGet$bottomImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bottomImageUrlColKey, rowIndex, realmGet$bottomImageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.bottomImageUrlColKey, rowIndex, false);
        }
        String realmGet$bottomImageClickActionUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$bottomImageClickActionUrl();
        if (realmGet$bottomImageClickActionUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bottomImageClickActionUrlColKey, rowIndex, realmGet$bottomImageClickActionUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.bottomImageClickActionUrlColKey, rowIndex, false);
        }
        String realmGet$tagContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$tagContent();
        if (realmGet$tagContent != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tagContentColKey, rowIndex, realmGet$tagContent, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tagContentColKey, rowIndex, false);
        }
        String realmGet$tagColor = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$tagColor();
        if (realmGet$tagColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tagColorColKey, rowIndex, realmGet$tagColor, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tagColorColKey, rowIndex, false);
        }
        String realmGet$holoContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$holoContent();
        if (realmGet$holoContent != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.holoContentColKey, rowIndex, realmGet$holoContent, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.holoContentColKey, rowIndex, false);
        }
        String realmGet$infoContentHtml = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$infoContentHtml();
        if (realmGet$infoContentHtml != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.infoContentHtmlColKey, rowIndex, realmGet$infoContentHtml, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.infoContentHtmlColKey, rowIndex, false);
        }
        String realmGet$cardImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardImageUrl();
        if (realmGet$cardImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cardImageUrlColKey, rowIndex, realmGet$cardImageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cardImageUrlColKey, rowIndex, false);
        }
        String realmGet$cardImageHologramUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardImageHologramUrl();
        if (realmGet$cardImageHologramUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cardImageHologramUrlColKey, rowIndex, realmGet$cardImageHologramUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cardImageHologramUrlColKey, rowIndex, false);
        }
        String realmGet$actionButtonRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$actionButtonRaw();
        if (realmGet$actionButtonRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.actionButtonRawColKey, rowIndex, realmGet$actionButtonRaw, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.actionButtonRawColKey, rowIndex, false);
        }
        // Both long columns are overwritten with the source's values.
        Table.nativeSetLong(tableNativePtr, columnInfo.validFromColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$validFrom(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.validUntilColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$validUntil(), false);
        String realmGet$typeRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$typeRaw();
        if (realmGet$typeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeRawColKey, rowIndex, realmGet$typeRaw, false);
        } else {
            // typeRaw gets the same null-or-string write as the other string columns.
            Table.nativeSetNull(tableNativePtr, columnInfo.typeRawColKey, rowIndex, false);
        }
        // Returns the key of the reused or newly created row.
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate. For each object not yet in the cache, it finds or creates the
     * row by id, records the key, then overwrites every column, writing null strings as null. Two
     * instances with the same id both end up writing the same row, and the later one's values
     * remain.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(StudentCard.class);
        long tableNativePtr = table.getNativePtr();
        // Column keys and the native pointer are looked up once for the whole iteration.
        StudentCardColumnInfo columnInfo = (StudentCardColumnInfo) realm.getSchema().getColumnInfo(StudentCard.class);
        long pkColumnKey = columnInfo.idColKey;
        StudentCard object = null;
        while (objects.hasNext()) {
            object = (StudentCard) objects.next();
            // Skipping cached objects means an instance that appears twice is written once.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy
                        && !RealmObject.isFrozen(object)
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // Managed objects of this file only have their existing key recorded.
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                continue;
            }
            String primaryKeyValue = ((com_selnera_studo_db_StudentCardRealmProxyInterface) object).realmGet$id();
            long rowIndex = Table.NO_MATCH;
            // A null id means no lookup and a fresh row.
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
            }
            if (rowIndex == Table.NO_MATCH) {
                // Rows are created only when the id is absent; a match is reused and overwritten
                // below.
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
            }
            cache.put(object, rowIndex);
            String realmGet$uniId = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$uniId();
            if (realmGet$uniId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniIdColKey, rowIndex, realmGet$uniId, false);
            } else {
                // A null source string clears the column of a reused row.
                Table.nativeSetNull(tableNativePtr, columnInfo.uniIdColKey, rowIndex, false);
            }
            String realmGet$source = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$source();
            if (realmGet$source != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.sourceColKey, rowIndex, realmGet$source, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.sourceColKey, rowIndex, false);
            }
            String realmGet$accentColor = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$accentColor();
            if (realmGet$accentColor != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.accentColorColKey, rowIndex, realmGet$accentColor, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.accentColorColKey, rowIndex, false);
            }
            String realmGet$cardName = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardName();
            if (realmGet$cardName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cardNameColKey, rowIndex, realmGet$cardName, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.cardNameColKey, rowIndex, false);
            }
            // sortScore is overwritten for every object.
            Table.nativeSetDouble(tableNativePtr, columnInfo.sortScoreColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$sortScore(), false);
            String realmGet$additionalDataListRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalDataListRaw();
            if (realmGet$additionalDataListRaw != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.additionalDataListRawColKey, rowIndex, realmGet$additionalDataListRaw, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.additionalDataListRawColKey, rowIndex, false);
            }
            String realmGet$profilePictureUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$profilePictureUrl();
            if (realmGet$profilePictureUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.profilePictureUrlColKey, rowIndex, realmGet$profilePictureUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.profilePictureUrlColKey, rowIndex, false);
            }
            String realmGet$logoUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$logoUrl();
            if (realmGet$logoUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.logoUrlColKey, rowIndex, realmGet$logoUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.logoUrlColKey, rowIndex, false);
            }
            String realmGet$dataField1Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField1Title();
            if (realmGet$dataField1Title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField1TitleColKey, rowIndex, realmGet$dataField1Title, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dataField1TitleColKey, rowIndex, false);
            }
            String realmGet$dataField1Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField1Content();
            if (realmGet$dataField1Content != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField1ContentColKey, rowIndex, realmGet$dataField1Content, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dataField1ContentColKey, rowIndex, false);
            }
            String realmGet$dataField2Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField2Title();
            if (realmGet$dataField2Title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField2TitleColKey, rowIndex, realmGet$dataField2Title, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dataField2TitleColKey, rowIndex, false);
            }
            String realmGet$dataField2Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField2Content();
            if (realmGet$dataField2Content != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField2ContentColKey, rowIndex, realmGet$dataField2Content, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dataField2ContentColKey, rowIndex, false);
            }
            String realmGet$dataField3Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField3Title();
            if (realmGet$dataField3Title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField3TitleColKey, rowIndex, realmGet$dataField3Title, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dataField3TitleColKey, rowIndex, false);
            }
            String realmGet$dataField3Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField3Content();
            if (realmGet$dataField3Content != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField3ContentColKey, rowIndex, realmGet$dataField3Content, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dataField3ContentColKey, rowIndex, false);
            }
            String realmGet$dataField4Title = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField4Title();
            if (realmGet$dataField4Title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField4TitleColKey, rowIndex, realmGet$dataField4Title, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dataField4TitleColKey, rowIndex, false);
            }
            String realmGet$dataField4Content = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$dataField4Content();
            if (realmGet$dataField4Content != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.dataField4ContentColKey, rowIndex, realmGet$dataField4Content, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dataField4ContentColKey, rowIndex, false);
            }
            String realmGet$qrCodeTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$qrCodeTitle();
            if (realmGet$qrCodeTitle != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.qrCodeTitleColKey, rowIndex, realmGet$qrCodeTitle, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.qrCodeTitleColKey, rowIndex, false);
            }
            String realmGet$qrCodeContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$qrCodeContent();
            if (realmGet$qrCodeContent != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.qrCodeContentColKey, rowIndex, realmGet$qrCodeContent, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.qrCodeContentColKey, rowIndex, false);
            }
            String realmGet$barCodeTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$barCodeTitle();
            if (realmGet$barCodeTitle != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.barCodeTitleColKey, rowIndex, realmGet$barCodeTitle, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.barCodeTitleColKey, rowIndex, false);
            }
            String realmGet$barCodeContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$barCodeContent();
            if (realmGet$barCodeContent != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.barCodeContentColKey, rowIndex, realmGet$barCodeContent, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.barCodeContentColKey, rowIndex, false);
            }
            String realmGet$additionalImageTitle = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageTitle();
            if (realmGet$additionalImageTitle != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.additionalImageTitleColKey, rowIndex, realmGet$additionalImageTitle, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.additionalImageTitleColKey, rowIndex, false);
            }
            String realmGet$additionalImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageUrl();
            if (realmGet$additionalImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.additionalImageUrlColKey, rowIndex, realmGet$additionalImageUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.additionalImageUrlColKey, rowIndex, false);
            }
            // The boolean is overwritten for every object.
            Table.nativeSetBoolean(tableNativePtr, columnInfo.additionalImageIsQrCodeColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$additionalImageIsQrCode(), false);
            String realmGet$bottomImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$bottomImageUrl();
            if (realmGet$bottomImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.bottomImageUrlColKey, rowIndex, realmGet$bottomImageUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.bottomImageUrlColKey, rowIndex, false);
            }
            String realmGet$bottomImageClickActionUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$bottomImageClickActionUrl();
            if (realmGet$bottomImageClickActionUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.bottomImageClickActionUrlColKey, rowIndex, realmGet$bottomImageClickActionUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.bottomImageClickActionUrlColKey, rowIndex, false);
            }
            String realmGet$tagContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$tagContent();
            if (realmGet$tagContent != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.tagContentColKey, rowIndex, realmGet$tagContent, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.tagContentColKey, rowIndex, false);
            }
            String realmGet$tagColor = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$tagColor();
            if (realmGet$tagColor != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.tagColorColKey, rowIndex, realmGet$tagColor, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.tagColorColKey, rowIndex, false);
            }
            String realmGet$holoContent = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$holoContent();
            if (realmGet$holoContent != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.holoContentColKey, rowIndex, realmGet$holoContent, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.holoContentColKey, rowIndex, false);
            }
            String realmGet$infoContentHtml = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$infoContentHtml();
            if (realmGet$infoContentHtml != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.infoContentHtmlColKey, rowIndex, realmGet$infoContentHtml, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.infoContentHtmlColKey, rowIndex, false);
            }
            String realmGet$cardImageUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardImageUrl();
            if (realmGet$cardImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cardImageUrlColKey, rowIndex, realmGet$cardImageUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.cardImageUrlColKey, rowIndex, false);
            }
            String realmGet$cardImageHologramUrl = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$cardImageHologramUrl();
            if (realmGet$cardImageHologramUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cardImageHologramUrlColKey, rowIndex, realmGet$cardImageHologramUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.cardImageHologramUrlColKey, rowIndex, false);
            }
            String realmGet$actionButtonRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$actionButtonRaw();
            if (realmGet$actionButtonRaw != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.actionButtonRawColKey, rowIndex, realmGet$actionButtonRaw, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.actionButtonRawColKey, rowIndex, false);
            }
            // Both long columns are written on every iteration.
            Table.nativeSetLong(tableNativePtr, columnInfo.validFromColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$validFrom(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.validUntilColKey, rowIndex, ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$validUntil(), false);
            String realmGet$typeRaw = ((com_selnera_studo_db_StudentCardRealmProxyInterface)object).realmGet$typeRaw();
            if (realmGet$typeRaw != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.typeRawColKey, rowIndex, realmGet$typeRaw, false);
            } else {
                // The final column write for the current object before the next one is taken from
                // the iterator.
                Table.nativeSetNull(tableNativePtr, columnInfo.typeRawColKey, rowIndex, false);
            }
        }
    }

    /**
     * Makes a plain, unmanaged StudentCard holding the values of a managed one, up to a depth
     * limit. The cache records the shallowest depth at which each source was copied. For example,
     * a source first copied at depth 2 and met again at depth 1 is refilled and recorded at depth
     * 1, while a second meeting at depth 2 or deeper returns the cached copy.
     */
    public static StudentCard createDetachedCopy(StudentCard realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Beyond the depth limit, or for a null source, the result is null. Example: maxDepth 0
        // copies at depth 0 and returns null at depth 1.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        StudentCard unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new StudentCard();
            // The new copy is cached before its fields are filled, so a reference back to this
            // source met during the copy resolves to the same instance.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (StudentCard) cachedObject.object;
            }
            unmanagedObject = (StudentCard) cachedObject.object;
            // Lowers the recorded depth so that later encounters deeper than this one reuse the
            // refreshed copy.
            cachedObject.minDepth = currentDepth;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        com_selnera_studo_db_StudentCardRealmProxyInterface unmanagedCopy = (com_selnera_studo_db_StudentCardRealmProxyInterface) unmanagedObject;
        // The source is read through its proxy getters, so every field comes from the row at the
        // moment of copying.
        com_selnera_studo_db_StudentCardRealmProxyInterface realmSource = (com_selnera_studo_db_StudentCardRealmProxyInterface) realmObject;
        // The id is copied like any other field; the unmanaged object's setters belong to the
        // model class, not to this proxy's primary-key guard.
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());
        unmanagedCopy.realmSet$uniId(realmSource.realmGet$uniId());
        unmanagedCopy.realmSet$source(realmSource.realmGet$source());
        unmanagedCopy.realmSet$accentColor(realmSource.realmGet$accentColor());
        unmanagedCopy.realmSet$cardName(realmSource.realmGet$cardName());
        // Primitive fields copy directly; there is no null handling for them.
        unmanagedCopy.realmSet$sortScore(realmSource.realmGet$sortScore());
        unmanagedCopy.realmSet$additionalDataListRaw(realmSource.realmGet$additionalDataListRaw());
        unmanagedCopy.realmSet$profilePictureUrl(realmSource.realmGet$profilePictureUrl());
        unmanagedCopy.realmSet$logoUrl(realmSource.realmGet$logoUrl());
        unmanagedCopy.realmSet$dataField1Title(realmSource.realmGet$dataField1Title());
        unmanagedCopy.realmSet$dataField1Content(realmSource.realmGet$dataField1Content());
        unmanagedCopy.realmSet$dataField2Title(realmSource.realmGet$dataField2Title());
        unmanagedCopy.realmSet$dataField2Content(realmSource.realmGet$dataField2Content());
        unmanagedCopy.realmSet$dataField3Title(realmSource.realmGet$dataField3Title());
        unmanagedCopy.realmSet$dataField3Content(realmSource.realmGet$dataField3Content());
        unmanagedCopy.realmSet$dataField4Title(realmSource.realmGet$dataField4Title());
        unmanagedCopy.realmSet$dataField4Content(realmSource.realmGet$dataField4Content());
        unmanagedCopy.realmSet$qrCodeTitle(realmSource.realmGet$qrCodeTitle());
        unmanagedCopy.realmSet$qrCodeContent(realmSource.realmGet$qrCodeContent());
        unmanagedCopy.realmSet$barCodeTitle(realmSource.realmGet$barCodeTitle());
        unmanagedCopy.realmSet$barCodeContent(realmSource.realmGet$barCodeContent());
        unmanagedCopy.realmSet$additionalImageTitle(realmSource.realmGet$additionalImageTitle());
        unmanagedCopy.realmSet$additionalImageUrl(realmSource.realmGet$additionalImageUrl());
        unmanagedCopy.realmSet$additionalImageIsQrCode(realmSource.realmGet$additionalImageIsQrCode());
        unmanagedCopy.realmSet$bottomImageUrl(realmSource.realmGet$bottomImageUrl());
        unmanagedCopy.realmSet$bottomImageClickActionUrl(realmSource.realmGet$bottomImageClickActionUrl());
        unmanagedCopy.realmSet$tagContent(realmSource.realmGet$tagContent());
        unmanagedCopy.realmSet$tagColor(realmSource.realmGet$tagColor());
        unmanagedCopy.realmSet$holoContent(realmSource.realmGet$holoContent());
        unmanagedCopy.realmSet$infoContentHtml(realmSource.realmGet$infoContentHtml());
        unmanagedCopy.realmSet$cardImageUrl(realmSource.realmGet$cardImageUrl());
        unmanagedCopy.realmSet$cardImageHologramUrl(realmSource.realmGet$cardImageHologramUrl());
        unmanagedCopy.realmSet$actionButtonRaw(realmSource.realmGet$actionButtonRaw());
        unmanagedCopy.realmSet$validFrom(realmSource.realmGet$validFrom());
        unmanagedCopy.realmSet$validUntil(realmSource.realmGet$validUntil());
        unmanagedCopy.realmSet$typeRaw(realmSource.realmGet$typeRaw());

        // Returns the filled copy, either newly created or refreshed from the cache.
        return unmanagedObject;
    }

    /**
     * Overwrites the row behind realmObject with all 36 values of newObject and returns
     * realmObject unchanged as a reference. Called from copyOrUpdate once a row with the same id
     * has been found, so the written id equals the existing one.
     */
    static StudentCard update(Realm realm, StudentCardColumnInfo columnInfo, StudentCard realmObject, StudentCard newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(StudentCard.class);
        // The builder gathers every column value, then applies them in one step to the existing
        // object instead of creating a row.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$id());
        // Values come from newObject through the accessor interface, so newObject may be plain or
        // managed.
        builder.addString(columnInfo.uniIdColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$uniId());
        builder.addString(columnInfo.sourceColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$source());
        builder.addString(columnInfo.accentColorColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$accentColor());
        builder.addString(columnInfo.cardNameColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$cardName());
        // sortScore goes in as a double, matching the DOUBLE column.
        builder.addDouble(columnInfo.sortScoreColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$sortScore());
        builder.addString(columnInfo.additionalDataListRawColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$additionalDataListRaw());
        builder.addString(columnInfo.profilePictureUrlColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$profilePictureUrl());
        builder.addString(columnInfo.logoUrlColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$logoUrl());
        builder.addString(columnInfo.dataField1TitleColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$dataField1Title());
        builder.addString(columnInfo.dataField1ContentColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$dataField1Content());
        builder.addString(columnInfo.dataField2TitleColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$dataField2Title());
        builder.addString(columnInfo.dataField2ContentColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$dataField2Content());
        builder.addString(columnInfo.dataField3TitleColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$dataField3Title());
        builder.addString(columnInfo.dataField3ContentColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$dataField3Content());
        builder.addString(columnInfo.dataField4TitleColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$dataField4Title());
        builder.addString(columnInfo.dataField4ContentColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$dataField4Content());
        builder.addString(columnInfo.qrCodeTitleColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$qrCodeTitle());
        builder.addString(columnInfo.qrCodeContentColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$qrCodeContent());
        builder.addString(columnInfo.barCodeTitleColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$barCodeTitle());
        builder.addString(columnInfo.barCodeContentColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$barCodeContent());
        builder.addString(columnInfo.additionalImageTitleColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$additionalImageTitle());
        builder.addString(columnInfo.additionalImageUrlColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$additionalImageUrl());
        // The boolean column is filled from the primitive getter.
        builder.addBoolean(columnInfo.additionalImageIsQrCodeColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$additionalImageIsQrCode());
        builder.addString(columnInfo.bottomImageUrlColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$bottomImageUrl());
        builder.addString(columnInfo.bottomImageClickActionUrlColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$bottomImageClickActionUrl());
        builder.addString(columnInfo.tagContentColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$tagContent());
        builder.addString(columnInfo.tagColorColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$tagColor());
        builder.addString(columnInfo.holoContentColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$holoContent());
        builder.addString(columnInfo.infoContentHtmlColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$infoContentHtml());
        builder.addString(columnInfo.cardImageUrlColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$cardImageUrl());
        builder.addString(columnInfo.cardImageHologramUrlColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$cardImageHologramUrl());
        builder.addString(columnInfo.actionButtonRawColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$actionButtonRaw());
        // validFrom and validUntil go in through addInteger for the INTEGER columns.
        builder.addInteger(columnInfo.validFromColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$validFrom());
        builder.addInteger(columnInfo.validUntilColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$validUntil());
        builder.addString(columnInfo.typeRawColKey, ((com_selnera_studo_db_StudentCardRealmProxyInterface) newObject).realmGet$typeRaw());

        // Applies the collected values to the existing top-level row that has this primary key.
        builder.updateExistingTopLevelObject();
        // The proxy passed in already points at the updated row, so no new proxy is made.
        return realmObject;
    }

    /**
     * Renders every field as {name:value} pairs inside "StudentCard = proxy[...]", separated by
     * commas with none after the last pair. Example: id "a", uniId "u" gives a string starting
     * "StudentCard = proxy[{id:a},{uniId:u},". An object that is no longer valid yields "Invalid
     * object" and reads no columns.
     */
    @Override
    public String toString() {
        // Checked first, so toString on a deleted or closed object does not go through the
        // getters' checks.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Fields are appended in schema order, each through its getter, so a valid object reads
        // all 36 columns.
        StringBuilder stringBuilder = new StringBuilder("StudentCard = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uniId:");
        stringBuilder.append(realmGet$uniId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{source:");
        stringBuilder.append(realmGet$source());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accentColor:");
        stringBuilder.append(realmGet$accentColor());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cardName:");
        stringBuilder.append(realmGet$cardName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sortScore:");
        // Numbers and booleans are appended by StringBuilder's own formatting, with no quotes.
        stringBuilder.append(realmGet$sortScore());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{additionalDataListRaw:");
        stringBuilder.append(realmGet$additionalDataListRaw());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{profilePictureUrl:");
        stringBuilder.append(realmGet$profilePictureUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{logoUrl:");
        stringBuilder.append(realmGet$logoUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataField1Title:");
        stringBuilder.append(realmGet$dataField1Title());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataField1Content:");
        stringBuilder.append(realmGet$dataField1Content());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataField2Title:");
        stringBuilder.append(realmGet$dataField2Title());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataField2Content:");
        stringBuilder.append(realmGet$dataField2Content());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataField3Title:");
        stringBuilder.append(realmGet$dataField3Title());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataField3Content:");
        stringBuilder.append(realmGet$dataField3Content());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataField4Title:");
        stringBuilder.append(realmGet$dataField4Title());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataField4Content:");
        stringBuilder.append(realmGet$dataField4Content());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{qrCodeTitle:");
        stringBuilder.append(realmGet$qrCodeTitle());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{qrCodeContent:");
        stringBuilder.append(realmGet$qrCodeContent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{barCodeTitle:");
        stringBuilder.append(realmGet$barCodeTitle());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{barCodeContent:");
        stringBuilder.append(realmGet$barCodeContent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{additionalImageTitle:");
        stringBuilder.append(realmGet$additionalImageTitle());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{additionalImageUrl:");
        stringBuilder.append(realmGet$additionalImageUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{additionalImageIsQrCode:");
        stringBuilder.append(realmGet$additionalImageIsQrCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bottomImageUrl:");
        stringBuilder.append(realmGet$bottomImageUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bottomImageClickActionUrl:");
        stringBuilder.append(realmGet$bottomImageClickActionUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tagContent:");
        stringBuilder.append(realmGet$tagContent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tagColor:");
        stringBuilder.append(realmGet$tagColor());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{holoContent:");
        stringBuilder.append(realmGet$holoContent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{infoContentHtml:");
        stringBuilder.append(realmGet$infoContentHtml());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cardImageUrl:");
        stringBuilder.append(realmGet$cardImageUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cardImageHologramUrl:");
        stringBuilder.append(realmGet$cardImageHologramUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{actionButtonRaw:");
        stringBuilder.append(realmGet$actionButtonRaw());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{validFrom:");
        stringBuilder.append(realmGet$validFrom());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{validUntil:");
        stringBuilder.append(realmGet$validUntil());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{typeRaw:");
        stringBuilder.append(realmGet$typeRaw());
        stringBuilder.append("}");
        // Closes the list; the last pair has no trailing comma because the separators are placed
        // only between pairs.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines realm path, table name and object key with the usual 31-multiplier scheme starting
     * at 17. The long key is folded into an int as key ^ (key >>> 32). Example: key 5 contributes
     * 5, while key 4294967297 contributes (int) 4294967296, which is 0. Objects that equals treats
     * as equal share path, table and key, so they hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        // A null path or table name contributes 0 instead of failing.
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are of the same class and refer to the same object key in
     * the same table. Their realms must also share path, frozen status and version. Two proxies on
     * one row, read at different versions or one frozen and one live, are therefore not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a plain StudentCard never equals a proxy even with
        // the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        com_selnera_studo_db_StudentCardRealmProxy aStudentCard = (com_selnera_studo_db_StudentCardRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aStudentCard.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        // Compares paths null-safely: both null counts as a match, one null does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // A frozen and a live view of the same row are kept apart.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Different snapshot versions make the proxies unequal even for the same row.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aStudentCard.proxyState.getRow$realm().getTable().getName();
        // Table names are compared null-safely, as the paths are.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Finally the object keys must match; with everything above equal, this identifies the
        // same row.
        if (proxyState.getRow$realm().getObjectKey() != aStudentCard.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }
}
