/*
 * Stores UniDescriptor objects in a Realm database row and reads them back. Each realmGet$ and
 * realmSet$ pair maps one Java property onto one column, found through the keys cached in
 * UniDescriptorColumnInfo, and mailAccountDescriptors is a list of links to MailAccountDescriptor
 * rows. A proxy learns its realm, row and column keys from BaseRealm.objectContext: the creation
 * sites shown here set that context just before calling the constructor and clear it right after,
 * and realm$injectObjectContext copies it into proxyState. Setters behave one way while the object
 * is under construction, when they write default values or nothing, and another way afterwards,
 * when they check the Realm and reject nulls. The static methods import JSON, copy or update
 * unmanaged objects into the Realm, insert rows directly through native table calls and make
 * depth-limited unmanaged copies, each carrying a cache map so that one source object ends up as
 * one row.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.selnera.studo.db.MailAccountDescriptor;
import com.selnera.studo.db.UniDescriptor;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends UniDescriptor so a proxy can be used wherever a UniDescriptor is expected, while its
 * overridden accessors go to the database row instead of Java fields. The plain UniDescriptor
 * instances built in createDetachedCopy and createUsingJsonStream are not instances of this class,
 * so equals, which compares getClass(), never matches them against a proxy.
 */
public class com_selnera_studo_db_UniDescriptorRealmProxy extends UniDescriptor
    implements RealmObjectProxy, com_selnera_studo_db_UniDescriptorRealmProxyInterface {

    /**
     * Holds one native column key per persisted property. Each key is resolved by property name
     * against the schema of the opened Realm, so the accessors address columns by key and never by
     * position.
     */
    static final class UniDescriptorColumnInfo extends ColumnInfo {
        /**
         * Key of the primary-key column. copyOrUpdate, createOrUpdateUsingJsonObject, insert and
         * insertOrUpdate all search this column for a row with the same id before deciding whether
         * to create one.
         */
        long uniIdColKey;
        long sourceColKey;
        long hiddenColKey;
        long nameColKey;
        long shortNameColKey;
        long betaColKey;
        long uniSystemNameColKey;
        long uniSystemLoginHintColKey;
        long uniSystemUsernameHintColKey;
        long parserNameColKey;
        long countryColKey;
        long cityColKey;
        long longitudeColKey;
        long latitudeColKey;
        long backgroundSyncHoursColKey;
        long federalStateColKey;
        /**
         * Despite its name, this column is declared STRING in createExpectedObjectSchemaInfo and
         * is read and written as one string, not as a list.
         */
        long federalStateListColKey;
        long whiteLabelToolbarImageUrlColKey;
        long whiteLabelToolbarImageDarkModeUrlColKey;
        long uniSystemAllowEmailAsUsernameColKey;
        long uniSystemAllowUsernameWithUppercaseCharactersColKey;
        long examRegistrationAvailableColKey;
        long uniSystemLoginFormImageUrlColKey;
        long uniSystemLoginFormHintColKey;
        long uniSystemLoginLoadingHintColKey;
        long emailServerCredentialUpdateTakesSomeDaysColKey;
        long uniSystemLoginShowUsernameAndPasswordFieldsColKey;
        long selectUniImageUrlColKey;
        long selectUniImageDarkModeUrlColKey;
        long baseUrlColKey;
        long webmailUrlColKey;
        long newsTabNameColKey;
        long searchKeywordsColKey;
        /**
         * Key of the link-list column. Unlike the other keys it is used through getModelList or
         * wrapped in an OsList, never through typed get or set calls on the row.
         */
        long mailAccountDescriptorsColKey;
        long authViaMailColKey;
        long authViaMailAlwaysReturnLoginSuccessColKey;
        long calendarEventChangeNotificationsColKey;
        long oauthColKey;

        /**
         * Resolves every key once from the given schema. Each addColumnDetails call looks up one
         * property name in the 'UniDescriptor' object schema and records the key for it, giving
         * one key per field above.
         */
        UniDescriptorColumnInfo(OsSchemaInfo schemaInfo) {
            // Sizes the map for 38 columns, the number of addColumnDetails calls below and of
            // properties declared in createExpectedObjectSchemaInfo. Adding a property means
            // changing the field list, this count, the calls below, copy and the schema builder
            // together.
            super(38);
            // 'UniDescriptor' is the same class name passed to the schema builder and returned by
            // getSimpleClassName.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("UniDescriptor");
            // The Java field name and the stored property name are given as the same string, so
            // the stored names equal the Java names for every property.
            this.uniIdColKey = addColumnDetails("uniId", "uniId", objectSchemaInfo);
            this.sourceColKey = addColumnDetails("source", "source", objectSchemaInfo);
            this.hiddenColKey = addColumnDetails("hidden", "hidden", objectSchemaInfo);
            this.nameColKey = addColumnDetails("name", "name", objectSchemaInfo);
            this.shortNameColKey = addColumnDetails("shortName", "shortName", objectSchemaInfo);
            this.betaColKey = addColumnDetails("beta", "beta", objectSchemaInfo);
            this.uniSystemNameColKey = addColumnDetails("uniSystemName", "uniSystemName", objectSchemaInfo);
            this.uniSystemLoginHintColKey = addColumnDetails("uniSystemLoginHint", "uniSystemLoginHint", objectSchemaInfo);
            this.uniSystemUsernameHintColKey = addColumnDetails("uniSystemUsernameHint", "uniSystemUsernameHint", objectSchemaInfo);
            this.parserNameColKey = addColumnDetails("parserName", "parserName", objectSchemaInfo);
            this.countryColKey = addColumnDetails("country", "country", objectSchemaInfo);
            this.cityColKey = addColumnDetails("city", "city", objectSchemaInfo);
            this.longitudeColKey = addColumnDetails("longitude", "longitude", objectSchemaInfo);
            this.latitudeColKey = addColumnDetails("latitude", "latitude", objectSchemaInfo);
            this.backgroundSyncHoursColKey = addColumnDetails("backgroundSyncHours", "backgroundSyncHours", objectSchemaInfo);
            this.federalStateColKey = addColumnDetails("federalState", "federalState", objectSchemaInfo);
            this.federalStateListColKey = addColumnDetails("federalStateList", "federalStateList", objectSchemaInfo);
            this.whiteLabelToolbarImageUrlColKey = addColumnDetails("whiteLabelToolbarImageUrl", "whiteLabelToolbarImageUrl", objectSchemaInfo);
            this.whiteLabelToolbarImageDarkModeUrlColKey = addColumnDetails("whiteLabelToolbarImageDarkModeUrl", "whiteLabelToolbarImageDarkModeUrl", objectSchemaInfo);
            this.uniSystemAllowEmailAsUsernameColKey = addColumnDetails("uniSystemAllowEmailAsUsername", "uniSystemAllowEmailAsUsername", objectSchemaInfo);
            this.uniSystemAllowUsernameWithUppercaseCharactersColKey = addColumnDetails("uniSystemAllowUsernameWithUppercaseCharacters", "uniSystemAllowUsernameWithUppercaseCharacters", objectSchemaInfo);
            this.examRegistrationAvailableColKey = addColumnDetails("examRegistrationAvailable", "examRegistrationAvailable", objectSchemaInfo);
            this.uniSystemLoginFormImageUrlColKey = addColumnDetails("uniSystemLoginFormImageUrl", "uniSystemLoginFormImageUrl", objectSchemaInfo);
            this.uniSystemLoginFormHintColKey = addColumnDetails("uniSystemLoginFormHint", "uniSystemLoginFormHint", objectSchemaInfo);
            this.uniSystemLoginLoadingHintColKey = addColumnDetails("uniSystemLoginLoadingHint", "uniSystemLoginLoadingHint", objectSchemaInfo);
            this.emailServerCredentialUpdateTakesSomeDaysColKey = addColumnDetails("emailServerCredentialUpdateTakesSomeDays", "emailServerCredentialUpdateTakesSomeDays", objectSchemaInfo);
            this.uniSystemLoginShowUsernameAndPasswordFieldsColKey = addColumnDetails("uniSystemLoginShowUsernameAndPasswordFields", "uniSystemLoginShowUsernameAndPasswordFields", objectSchemaInfo);
            this.selectUniImageUrlColKey = addColumnDetails("selectUniImageUrl", "selectUniImageUrl", objectSchemaInfo);
            this.selectUniImageDarkModeUrlColKey = addColumnDetails("selectUniImageDarkModeUrl", "selectUniImageDarkModeUrl", objectSchemaInfo);
            this.baseUrlColKey = addColumnDetails("baseUrl", "baseUrl", objectSchemaInfo);
            this.webmailUrlColKey = addColumnDetails("webmailUrl", "webmailUrl", objectSchemaInfo);
            this.newsTabNameColKey = addColumnDetails("newsTabName", "newsTabName", objectSchemaInfo);
            this.searchKeywordsColKey = addColumnDetails("searchKeywords", "searchKeywords", objectSchemaInfo);
            this.mailAccountDescriptorsColKey = addColumnDetails("mailAccountDescriptors", "mailAccountDescriptors", objectSchemaInfo);
            this.authViaMailColKey = addColumnDetails("authViaMail", "authViaMail", objectSchemaInfo);
            this.authViaMailAlwaysReturnLoginSuccessColKey = addColumnDetails("authViaMailAlwaysReturnLoginSuccess", "authViaMailAlwaysReturnLoginSuccess", objectSchemaInfo);
            this.calendarEventChangeNotificationsColKey = addColumnDetails("calendarEventChangeNotifications", "calendarEventChangeNotifications", objectSchemaInfo);
            this.oauthColKey = addColumnDetails("oauth", "oauth", objectSchemaInfo);
        }

        /**
         * Overwrites each key of dst with the one from src, field by field. A field left out here
         * would keep a stale key in dst after the copy. Both arguments must really be
         * UniDescriptorColumnInfo, or the casts throw ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final UniDescriptorColumnInfo src = (UniDescriptorColumnInfo) rawSrc;
            final UniDescriptorColumnInfo dst = (UniDescriptorColumnInfo) rawDst;
            dst.uniIdColKey = src.uniIdColKey;
            dst.sourceColKey = src.sourceColKey;
            dst.hiddenColKey = src.hiddenColKey;
            dst.nameColKey = src.nameColKey;
            dst.shortNameColKey = src.shortNameColKey;
            dst.betaColKey = src.betaColKey;
            dst.uniSystemNameColKey = src.uniSystemNameColKey;
            dst.uniSystemLoginHintColKey = src.uniSystemLoginHintColKey;
            dst.uniSystemUsernameHintColKey = src.uniSystemUsernameHintColKey;
            dst.parserNameColKey = src.parserNameColKey;
            dst.countryColKey = src.countryColKey;
            dst.cityColKey = src.cityColKey;
            dst.longitudeColKey = src.longitudeColKey;
            dst.latitudeColKey = src.latitudeColKey;
            dst.backgroundSyncHoursColKey = src.backgroundSyncHoursColKey;
            dst.federalStateColKey = src.federalStateColKey;
            dst.federalStateListColKey = src.federalStateListColKey;
            dst.whiteLabelToolbarImageUrlColKey = src.whiteLabelToolbarImageUrlColKey;
            dst.whiteLabelToolbarImageDarkModeUrlColKey = src.whiteLabelToolbarImageDarkModeUrlColKey;
            dst.uniSystemAllowEmailAsUsernameColKey = src.uniSystemAllowEmailAsUsernameColKey;
            dst.uniSystemAllowUsernameWithUppercaseCharactersColKey = src.uniSystemAllowUsernameWithUppercaseCharactersColKey;
            dst.examRegistrationAvailableColKey = src.examRegistrationAvailableColKey;
            dst.uniSystemLoginFormImageUrlColKey = src.uniSystemLoginFormImageUrlColKey;
            dst.uniSystemLoginFormHintColKey = src.uniSystemLoginFormHintColKey;
            dst.uniSystemLoginLoadingHintColKey = src.uniSystemLoginLoadingHintColKey;
            dst.emailServerCredentialUpdateTakesSomeDaysColKey = src.emailServerCredentialUpdateTakesSomeDaysColKey;
            dst.uniSystemLoginShowUsernameAndPasswordFieldsColKey = src.uniSystemLoginShowUsernameAndPasswordFieldsColKey;
            dst.selectUniImageUrlColKey = src.selectUniImageUrlColKey;
            dst.selectUniImageDarkModeUrlColKey = src.selectUniImageDarkModeUrlColKey;
            dst.baseUrlColKey = src.baseUrlColKey;
            dst.webmailUrlColKey = src.webmailUrlColKey;
            dst.newsTabNameColKey = src.newsTabNameColKey;
            dst.searchKeywordsColKey = src.searchKeywordsColKey;
            dst.mailAccountDescriptorsColKey = src.mailAccountDescriptorsColKey;
            dst.authViaMailColKey = src.authViaMailColKey;
            dst.authViaMailAlwaysReturnLoginSuccessColKey = src.authViaMailAlwaysReturnLoginSuccessColKey;
            dst.calendarEventChangeNotificationsColKey = src.calendarEventChangeNotificationsColKey;
            dst.oauthColKey = src.oauthColKey;
        }
    }

    /**
     * Built once when the class is initialised and handed out unchanged by
     * getExpectedObjectSchemaInfo; it describes the 38 properties the accessors below rely on.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column keys for this proxy's table, taken from the object context in
     * realm$injectObjectContext. Every accessor reads its key from here, so it must be set before
     * any getter or setter runs.
     */
    private UniDescriptorColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; afterwards holds the realm, row, default-value
     * flag and excluded fields, and tracks whether construction has finished. Like the other two
     * instance fields it has no initializer, so a value assigned while the UniDescriptor
     * constructor runs is not reset afterwards.
     */
    private ProxyState<UniDescriptor> proxyState;
    /**
     * Filled on first use by realmGet$mailAccountDescriptors so that repeated calls return the
     * same RealmList wrapper over the row's link list.
     */
    private RealmList<MailAccountDescriptor> mailAccountDescriptorsRealmList;

    /**
     * Java runs the UniDescriptor constructor before this body. The line below throws
     * NullPointerException unless proxyState was assigned earlier, and realm$injectObjectContext
     * is the only method here that assigns it, so it must already have run during the
     * UniDescriptor constructor. Marking construction finished switches every setter from the
     * under-construction branch to the checked write path.
     */
    com_selnera_studo_db_UniDescriptorRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the realm, row, column info, default-value flag and excluded field names from
     * BaseRealm.objectContext into a new ProxyState. The caller must have set the context
     * beforehand, as newProxyInstance, copyOrUpdate and createOrUpdateUsingJsonObject do around
     * their constructor calls.
     */
    @Override
    public void realm$injectObjectContext() {
        // A second call keeps the first state rather than rebinding this proxy to whatever the
        // context holds at that later moment.
        if (this.proxyState != null) {
            return;
        }

        // The constructor takes no arguments, so the context is the only channel through which the
        // proxy learns which row it stands for.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (UniDescriptorColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<UniDescriptor>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // The creation sites in this class pass false, while createOrUpdateUsingJsonObject asks
        // createObjectInternal for true; the setters' under-construction branch reads this flag to
        // decide whether to write at all.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        // Only realmSet$mailAccountDescriptors consults this list; createOrUpdateUsingJsonObject
        // puts 'mailAccountDescriptors' into it when the JSON carries that field.
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the primary-key string from the bound row. checkIfValid runs first, so a read through
     * a Realm that can no longer be used throws before the row is touched; every getter below
     * follows the same two steps.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uniId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uniIdColKey);
    }

    /**
     * Accepts a call only while the object is under construction, where it does nothing because
     * the row received its primary key when it was created. After construction every call throws,
     * since the key of an existing row cannot change; copy and update supply uniId through an
     * OsObjectBuilder instead.
     */
    @Override
    public void realmSet$uniId(String value) {
        if (proxyState.isUnderConstruction()) {
            // the primary key is set when the object is created
            return;
        }
        // The validity check comes before the throw, so an unusable Realm reports that problem
        // rather than the primary-key message.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'uniId' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$source() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sourceColKey);
    }

    /**
     * Has two paths. While under construction it writes only if the object context accepts
     * defaults, storing the value through the table with the default flag set; after construction
     * it checks the Realm and writes through the row. Both paths refuse null because 'source' is
     * declared required in the schema.
     */
    @Override
    public void realmSet$source(String value) {
        if (proxyState.isUnderConstruction()) {
            // With acceptDefaultValue false, as newProxyInstance arranges, any value assigned
            // during construction is dropped, so it cannot overwrite data already in the row.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // Null is rejected before the write in both branches, so this setter never stores null
            // in the required column.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'source' to null.");
            }
            // The trailing true marks the write as a default value, unlike the plain row setter
            // used after construction.
            row.getTable().setString(columnInfo.sourceColKey, row.getObjectKey(), value, true);
            return;
        }

        // After construction each write checks the Realm first, so a write through an unusable
        // Realm throws before the null check is reached.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'source' to null.");
        }
        // Writes straight into the row; as with any Realm write, a write transaction has to be
        // open for it to succeed.
        proxyState.getRow$realm().setString(columnInfo.sourceColKey, value);
    }

    /**
     * Reads the BOOLEAN column 'hidden'; there is no null case, since the column is required and
     * the Java type is primitive.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$hidden() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hiddenColKey);
    }

    /**
     * Same two-path shape as the string setters but without a null check, because a primitive
     * boolean cannot be null. Both JSON importers throw on a JSON null for "hidden" before this
     * setter is reached.
     */
    @Override
    public void realmSet$hidden(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // During construction with defaults accepted, the value is stored with the default
            // flag; with defaults refused the branch returns without touching the row.
            row.getTable().setBoolean(columnInfo.hiddenColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.hiddenColKey, value);
    }

    /**
     * Reads 'name' after the validity check; toString prints this value in its "{name:...}"
     * segment.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameColKey);
    }

    /**
     * Rejects null in both branches. createOrUpdateUsingJsonObject hands a JSON null for "name"
     * straight to this setter, so such input ends in IllegalArgumentException here rather than in
     * the importer.
     */
    @Override
    public void realmSet$name(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
            }
            row.getTable().setString(columnInfo.nameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.nameColKey, value);
    }

    /**
     * Same read path as name, keyed by shortNameColKey.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$shortName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.shortNameColKey);
    }

    /**
     * Follows the source setter: under construction it writes only when defaults are accepted,
     * afterwards it checks the Realm, and both paths throw on null.
     */
    @Override
    public void realmSet$shortName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'shortName' to null.");
            }
            row.getTable().setString(columnInfo.shortNameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'shortName' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.shortNameColKey, value);
    }

    /**
     * Reads the required boolean 'beta'; the (boolean) cast has no effect on a value that is
     * already boolean.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$beta() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.betaColKey);
    }

    /**
     * A JSON null for "beta" never arrives here: both JSON importers throw first, because a
     * primitive parameter cannot carry null.
     */
    @Override
    public void realmSet$beta(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.betaColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.betaColKey, value);
    }

    /**
     * Returns the string stored under uniSystemNameColKey; insert leaves this column unwritten
     * when the source value is null, whereas insertOrUpdate stores an explicit null.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uniSystemName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uniSystemNameColKey);
    }

    /**
     * Null is refused whether or not the object is under construction; a non-null value is stored
     * with the default flag during construction and through the row afterwards.
     */
    @Override
    public void realmSet$uniSystemName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemName' to null.");
            }
            row.getTable().setString(columnInfo.uniSystemNameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemName' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.uniSystemNameColKey, value);
    }

    /**
     * Returns the 'uniSystemLoginHint' string of the bound row.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uniSystemLoginHint() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uniSystemLoginHintColKey);
    }

    /**
     * The under-construction branch returns early when defaults are refused, which is how
     * newProxyInstance keeps stored hints from being replaced while the proxy is built.
     */
    @Override
    public void realmSet$uniSystemLoginHint(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginHint' to null.");
            }
            row.getTable().setString(columnInfo.uniSystemLoginHintColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginHint' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.uniSystemLoginHintColKey, value);
    }

    /**
     * Returns the 'uniSystemUsernameHint' string; copy, update and both insert methods read this
     * getter on the source object.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uniSystemUsernameHint() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uniSystemUsernameHintColKey);
    }

    /**
     * Rejects null with the same message shape as every required string setter, naming the field
     * so the failing JSON key can be found.
     */
    @Override
    public void realmSet$uniSystemUsernameHint(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemUsernameHint' to null.");
            }
            row.getTable().setString(columnInfo.uniSystemUsernameHintColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemUsernameHint' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.uniSystemUsernameHintColKey, value);
    }

    /**
     * Returns 'parserName' as stored; nothing here interprets the value.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$parserName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.parserNameColKey);
    }

    /**
     * Writes 'parserName' under the usual rules: default-flagged during construction when defaults
     * are accepted, checked and non-null afterwards.
     */
    @Override
    public void realmSet$parserName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'parserName' to null.");
            }
            row.getTable().setString(columnInfo.parserNameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'parserName' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.parserNameColKey, value);
    }

    /**
     * Returns the 'country' string of the bound row.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$country() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.countryColKey);
    }

    /**
     * Null is rejected before either write, so a JSON null for "country" in
     * createOrUpdateUsingJsonObject throws here.
     */
    @Override
    public void realmSet$country(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'country' to null.");
            }
            row.getTable().setString(columnInfo.countryColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'country' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.countryColKey, value);
    }

    /**
     * Returns the 'city' string of the bound row.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$city() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.cityColKey);
    }

    /**
     * Same rules as country; the two columns are independent and nothing ties their values
     * together here.
     */
    @Override
    public void realmSet$city(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'city' to null.");
            }
            row.getTable().setString(columnInfo.cityColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'city' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.cityColKey, value);
    }

    /**
     * Returns the stored FLOAT. The JSON importers narrow a double to float before storing, so a
     * JSON value of 0.1 comes back as 0.1f, which widened to double reads 0.10000000149011612.
     */
    @Override
    @SuppressWarnings("cast")
    public float realmGet$longitude() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.longitudeColKey);
    }

    /**
     * Primitive float, so no null check; the under-construction branch writes it through the table
     * with the default flag.
     */
    @Override
    public void realmSet$longitude(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // The float is stored as is; any precision was already lost when a JSON double was
            // cast to float by the importer.
            row.getTable().setFloat(columnInfo.longitudeColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.longitudeColKey, value);
    }

    /**
     * Returns 'latitude' as a float; like longitude, a value read from JSON keeps only float
     * precision.
     */
    @Override
    @SuppressWarnings("cast")
    public float realmGet$latitude() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.latitudeColKey);
    }

    /**
     * Same shape as the longitude setter, keyed by latitudeColKey.
     */
    @Override
    public void realmSet$latitude(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.latitudeColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.latitudeColKey, value);
    }

    /**
     * getLong returns the 64-bit INTEGER column and the int cast keeps its low 32 bits: a stored
     * 4294967297 (2^32 + 1) would read back as 1. Values written through the int setter always
     * fit, so they round-trip exactly.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$backgroundSyncHours() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.backgroundSyncHoursColKey);
    }

    /**
     * The int parameter widens to long for setLong, so any int value is stored without change.
     */
    @Override
    public void realmSet$backgroundSyncHours(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // Default-flagged write during construction, as with the other primitive setters.
            row.getTable().setLong(columnInfo.backgroundSyncHoursColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.backgroundSyncHoursColKey, value);
    }

    /**
     * Returns the 'federalState' string of the bound row.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$federalState() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.federalStateColKey);
    }

    /**
     * Writes 'federalState' with the usual null refusal in both branches.
     */
    @Override
    public void realmSet$federalState(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'federalState' to null.");
            }
            row.getTable().setString(columnInfo.federalStateColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'federalState' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.federalStateColKey, value);
    }

    /**
     * Returns the whole 'federalStateList' value as one string; any structure inside it is not
     * parsed here.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$federalStateList() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.federalStateListColKey);
    }

    /**
     * Stored as a single string like every other text column; null is refused in both branches.
     */
    @Override
    public void realmSet$federalStateList(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'federalStateList' to null.");
            }
            row.getTable().setString(columnInfo.federalStateListColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'federalStateList' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.federalStateListColKey, value);
    }

    /**
     * Returns the string stored under whiteLabelToolbarImageUrlColKey; it is not checked or parsed
     * as a URL here.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$whiteLabelToolbarImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.whiteLabelToolbarImageUrlColKey);
    }

    /**
     * Any non-null string is accepted; only null is refused.
     */
    @Override
    public void realmSet$whiteLabelToolbarImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'whiteLabelToolbarImageUrl' to null.");
            }
            row.getTable().setString(columnInfo.whiteLabelToolbarImageUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'whiteLabelToolbarImageUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.whiteLabelToolbarImageUrlColKey, value);
    }

    /**
     * Returns the string stored under whiteLabelToolbarImageDarkModeUrlColKey, a column separate
     * from the one read by the previous getter.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$whiteLabelToolbarImageDarkModeUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.whiteLabelToolbarImageDarkModeUrlColKey);
    }

    /**
     * Same rules as the previous setter; setting one of the two image columns leaves the other
     * untouched.
     */
    @Override
    public void realmSet$whiteLabelToolbarImageDarkModeUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'whiteLabelToolbarImageDarkModeUrl' to null.");
            }
            row.getTable().setString(columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'whiteLabelToolbarImageDarkModeUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, value);
    }

    /**
     * Reads the required boolean uniSystemAllowEmailAsUsername.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$uniSystemAllowEmailAsUsername() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.uniSystemAllowEmailAsUsernameColKey);
    }

    /**
     * Primitive boolean setter with the usual construction branch; JSON nulls for this key are
     * rejected by the importers.
     */
    @Override
    public void realmSet$uniSystemAllowEmailAsUsername(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.uniSystemAllowEmailAsUsernameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.uniSystemAllowEmailAsUsernameColKey, value);
    }

    /**
     * Reads the required boolean stored under uniSystemAllowUsernameWithUppercaseCharactersColKey.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$uniSystemAllowUsernameWithUppercaseCharacters() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.uniSystemAllowUsernameWithUppercaseCharactersColKey);
    }

    /**
     * Stores the flag; nothing here checks it against other fields.
     */
    @Override
    public void realmSet$uniSystemAllowUsernameWithUppercaseCharacters(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.uniSystemAllowUsernameWithUppercaseCharactersColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.uniSystemAllowUsernameWithUppercaseCharactersColKey, value);
    }

    /**
     * Reads the required boolean examRegistrationAvailable.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$examRegistrationAvailable() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.examRegistrationAvailableColKey);
    }

    /**
     * Same shape as the other boolean setters; insert, insertOrUpdate and copy always write this
     * value because a primitive has no null to skip.
     */
    @Override
    public void realmSet$examRegistrationAvailable(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.examRegistrationAvailableColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.examRegistrationAvailableColKey, value);
    }

    /**
     * Returns the string stored under uniSystemLoginFormImageUrlColKey.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uniSystemLoginFormImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uniSystemLoginFormImageUrlColKey);
    }

    /**
     * Refuses null, so a JSON null for this key in createOrUpdateUsingJsonObject throws here.
     */
    @Override
    public void realmSet$uniSystemLoginFormImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginFormImageUrl' to null.");
            }
            row.getTable().setString(columnInfo.uniSystemLoginFormImageUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginFormImageUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.uniSystemLoginFormImageUrlColKey, value);
    }

    /**
     * Returns the 'uniSystemLoginFormHint' string.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uniSystemLoginFormHint() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uniSystemLoginFormHintColKey);
    }

    /**
     * Writes the hint with the standard construction and null rules.
     */
    @Override
    public void realmSet$uniSystemLoginFormHint(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginFormHint' to null.");
            }
            row.getTable().setString(columnInfo.uniSystemLoginFormHintColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginFormHint' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.uniSystemLoginFormHintColKey, value);
    }

    /**
     * Returns the 'uniSystemLoginLoadingHint' string.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uniSystemLoginLoadingHint() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uniSystemLoginLoadingHintColKey);
    }

    /**
     * Writes the hint; a value given during construction is stored only when the context accepts
     * defaults.
     */
    @Override
    public void realmSet$uniSystemLoginLoadingHint(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginLoadingHint' to null.");
            }
            row.getTable().setString(columnInfo.uniSystemLoginLoadingHintColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginLoadingHint' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.uniSystemLoginLoadingHintColKey, value);
    }

    /**
     * Reads the required boolean stored under emailServerCredentialUpdateTakesSomeDaysColKey.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$emailServerCredentialUpdateTakesSomeDays() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.emailServerCredentialUpdateTakesSomeDaysColKey);
    }

    /**
     * Boolean setter with no null case; the default-flagged branch applies only during
     * construction.
     */
    @Override
    public void realmSet$emailServerCredentialUpdateTakesSomeDays(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.emailServerCredentialUpdateTakesSomeDaysColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.emailServerCredentialUpdateTakesSomeDaysColKey, value);
    }

    /**
     * Reads the required boolean stored under uniSystemLoginShowUsernameAndPasswordFieldsColKey.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$uniSystemLoginShowUsernameAndPasswordFields() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.uniSystemLoginShowUsernameAndPasswordFieldsColKey);
    }

    /**
     * Stores the flag under the usual two-path rules.
     */
    @Override
    public void realmSet$uniSystemLoginShowUsernameAndPasswordFields(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.uniSystemLoginShowUsernameAndPasswordFieldsColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.uniSystemLoginShowUsernameAndPasswordFieldsColKey, value);
    }

    /**
     * Returns the string stored under selectUniImageUrlColKey.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$selectUniImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.selectUniImageUrlColKey);
    }

    /**
     * Refuses null; an empty string is accepted like any other value.
     */
    @Override
    public void realmSet$selectUniImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'selectUniImageUrl' to null.");
            }
            row.getTable().setString(columnInfo.selectUniImageUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'selectUniImageUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.selectUniImageUrlColKey, value);
    }

    /**
     * Returns the string stored under selectUniImageDarkModeUrlColKey.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$selectUniImageDarkModeUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.selectUniImageDarkModeUrlColKey);
    }

    /**
     * Same rules as the selectUniImageUrl setter, on its own column.
     */
    @Override
    public void realmSet$selectUniImageDarkModeUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'selectUniImageDarkModeUrl' to null.");
            }
            row.getTable().setString(columnInfo.selectUniImageDarkModeUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'selectUniImageDarkModeUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.selectUniImageDarkModeUrlColKey, value);
    }

    /**
     * Returns 'baseUrl' exactly as stored; no normalising happens here.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$baseUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.baseUrlColKey);
    }

    /**
     * Stores 'baseUrl'; null is refused in both branches.
     */
    @Override
    public void realmSet$baseUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'baseUrl' to null.");
            }
            row.getTable().setString(columnInfo.baseUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'baseUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.baseUrlColKey, value);
    }

    /**
     * Returns the 'webmailUrl' string of the bound row.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$webmailUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.webmailUrlColKey);
    }

    /**
     * Stores 'webmailUrl' under the usual rules.
     */
    @Override
    public void realmSet$webmailUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'webmailUrl' to null.");
            }
            row.getTable().setString(columnInfo.webmailUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'webmailUrl' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.webmailUrlColKey, value);
    }

    /**
     * Returns the 'newsTabName' string of the bound row.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$newsTabName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.newsTabNameColKey);
    }

    /**
     * Stores 'newsTabName'; a JSON null for it throws here when imported through
     * createOrUpdateUsingJsonObject.
     */
    @Override
    public void realmSet$newsTabName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'newsTabName' to null.");
            }
            row.getTable().setString(columnInfo.newsTabNameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'newsTabName' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.newsTabNameColKey, value);
    }

    /**
     * Returns 'searchKeywords' as one stored string; it is not split here.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$searchKeywords() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.searchKeywordsColKey);
    }

    /**
     * Stores the keywords as a single string with the standard null refusal.
     */
    @Override
    public void realmSet$searchKeywords(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'searchKeywords' to null.");
            }
            row.getTable().setString(columnInfo.searchKeywordsColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'searchKeywords' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.searchKeywordsColKey, value);
    }

    /**
     * Builds the RealmList from the row's OsList once and keeps it in
     * mailAccountDescriptorsRealmList. The wrapper is a live view of the link column, so later
     * reads see list changes without being rebuilt.
     */
    @Override
    public RealmList<MailAccountDescriptor> realmGet$mailAccountDescriptors() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (mailAccountDescriptorsRealmList != null) {
            // The cached wrapper is returned even after realmSet$mailAccountDescriptors, which
            // edits the same OsList rather than replacing it.
            return mailAccountDescriptorsRealmList;
        } else {
            // getModelList gives the native list of object keys stored in this row's link column.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.mailAccountDescriptorsColKey);
            // Passing MailAccountDescriptor.class and the realm lets the list return managed
            // MailAccountDescriptor objects for the stored keys.
            mailAccountDescriptorsRealmList = new RealmList<MailAccountDescriptor>(MailAccountDescriptor.class, osList, proxyState.getRealm$realm());
            return mailAccountDescriptorsRealmList;
        }
    }

    /**
     * Replaces the row's links with the elements of the given list. While under construction it
     * may return early, when defaults are refused or the field is excluded, or first copy an
     * unmanaged list's elements into the Realm. In every other case it falls through to the same
     * write code; unlike the scalar setters it does not return inside the construction branch.
     */
    @Override
    public void realmSet$mailAccountDescriptors(RealmList<MailAccountDescriptor> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject excludes this field when its JSON has its own list, so
            // a list assigned during construction is not stored only to be cleared again moments
            // later.
            if (proxyState.getExcludeFields$realm().contains("mailAccountDescriptors")) {
                return;
            }
            // Only an unmanaged list needs conversion; a managed list passes through and its
            // elements are linked as they are.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<MailAccountDescriptor> original = value;
                value = new RealmList<MailAccountDescriptor>();
                // Builds a new list instead of editing the caller's list, so the caller's
                // unmanaged RealmList is left unchanged.
                for (MailAccountDescriptor item : original) {
                    // Null and already managed elements are kept as they are; unmanaged ones are
                    // stored with copyToRealmOrUpdate, so the list ends up holding managed objects
                    // whose object keys can be linked.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealmOrUpdate(item));
                    }
                }
            }
        }

        // Reached after construction, and during construction when defaults are accepted and the
        // field is not excluded.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.mailAccountDescriptorsColKey);
        // Equal lengths overwrite each position in place with setRow. For example, 3 stored links
        // and a new list of 3 give setRow at 0, 1 and 2; a new list of 2 instead clears all 3 and
        // then adds 2.
        if (value != null && value.size() == osList.size()) {
            // For lists of equal lengths, each element is set directly
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                // checkValidObject runs before the element is cast to RealmObjectProxy and its
                // object key is read.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            // A null list, or one of another length, drops all stored links first; with null the
            // method stops there and leaves the list empty.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            // Appends in source order, so the stored order matches the given list.
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    /**
     * Reads the required boolean 'authViaMail'.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$authViaMail() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.authViaMailColKey);
    }

    /**
     * Boolean setter with the usual construction branch; copy and update pass this value through
     * the OsObjectBuilder after the link list.
     */
    @Override
    public void realmSet$authViaMail(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.authViaMailColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.authViaMailColKey, value);
    }

    /**
     * Reads the required boolean stored under authViaMailAlwaysReturnLoginSuccessColKey.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$authViaMailAlwaysReturnLoginSuccess() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.authViaMailAlwaysReturnLoginSuccessColKey);
    }

    /**
     * Stores the flag; no other field is consulted.
     */
    @Override
    public void realmSet$authViaMailAlwaysReturnLoginSuccess(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.authViaMailAlwaysReturnLoginSuccessColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.authViaMailAlwaysReturnLoginSuccessColKey, value);
    }

    /**
     * Reads the required boolean 'calendarEventChangeNotifications'.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$calendarEventChangeNotifications() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.calendarEventChangeNotificationsColKey);
    }

    /**
     * Stores the flag under the standard two-path rules.
     */
    @Override
    public void realmSet$calendarEventChangeNotifications(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.calendarEventChangeNotificationsColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.calendarEventChangeNotificationsColKey, value);
    }

    /**
     * Reads the required boolean 'oauth', the last property in schema and toString order.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$oauth() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.oauthColKey);
    }

    /**
     * Stores 'oauth'; both JSON importers throw on a null for this key before reaching here.
     */
    @Override
    public void realmSet$oauth(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.oauthColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.oauthColKey, value);
    }

    /**
     * Declares the expected 'UniDescriptor' class with one add call per persisted property. Each
     * scalar call passes three flags: the first is true only for uniId and the last is true for
     * every property, which matches the setters refusing null.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 38 equals the number of add calls below and the count given to
        // UniDescriptorColumnInfo.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "UniDescriptor", false, 38, 0);
        // uniId is the only property whose first flag is true, marking it as the primary key that
        // realmSet$uniId refuses to change.
        builder.addPersistedProperty("", "uniId", RealmFieldType.STRING, true, false, true);
        builder.addPersistedProperty("", "source", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "hidden", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "name", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "shortName", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "beta", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "uniSystemName", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "uniSystemLoginHint", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "uniSystemUsernameHint", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "parserName", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "country", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "city", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "longitude", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("", "latitude", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("", "backgroundSyncHours", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "federalState", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "federalStateList", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "whiteLabelToolbarImageUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "whiteLabelToolbarImageDarkModeUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "uniSystemAllowEmailAsUsername", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "uniSystemAllowUsernameWithUppercaseCharacters", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "examRegistrationAvailable", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "uniSystemLoginFormImageUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "uniSystemLoginFormHint", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "uniSystemLoginLoadingHint", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "emailServerCredentialUpdateTakesSomeDays", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "uniSystemLoginShowUsernameAndPasswordFields", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "selectUniImageUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "selectUniImageDarkModeUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "baseUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "webmailUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "newsTabName", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "searchKeywords", RealmFieldType.STRING, false, false, true);
        // The list property names its target class 'MailAccountDescriptor' and, unlike the
        // scalars, carries no flags.
        builder.addPersistedLinkProperty("", "mailAccountDescriptors", RealmFieldType.LIST, "MailAccountDescriptor");
        builder.addPersistedProperty("", "authViaMail", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "authViaMailAlwaysReturnLoginSuccess", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "calendarEventChangeNotifications", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "oauth", RealmFieldType.BOOLEAN, false, false, true);
        return builder.build();
    }

    /**
     * Every caller receives the same instance, built once when the class was initialised.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh key set from the given schema; the static methods here instead take the
     * existing one from realm.getSchema().
     */
    public static UniDescriptorColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new UniDescriptorColumnInfo(schemaInfo);
    }

    /**
     * The class name used by the schema lookups above.
     */
    public static String getSimpleClassName() {
        return "UniDescriptor";
    }

    /**
     * Builds an unmanaged UniDescriptor holding the managed object's values, following links down
     * to maxDepth. The cache maps each managed object to the copy made for it and the smallest
     * depth at which it was seen, so shared or cyclic references resolve to one copy instead of
     * recursing without end.
     */
    public static UniDescriptor createDetachedCopy(UniDescriptor realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Beyond the depth limit, and for a null source, the caller gets null; with maxDepth 1, a
        // call at depth 2 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        UniDescriptor unmanagedObject;
        // A first visit registers the new copy before filling it, so a cycle that leads back to
        // this object finds the entry and stops.
        if (cachedObject == null) {
            unmanagedObject = new UniDescriptor();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Seen before at this depth or a shallower one: the earlier copy already reaches
                // at least as deep, so it is returned unchanged.
                return (UniDescriptor) cachedObject.object;
            }
            // Seen before only at a deeper level, e.g. first at depth 2 and now at depth 1: the
            // same copy is refilled and its minDepth lowered to 1, so its links can now be
            // followed one level further.
            unmanagedObject = (UniDescriptor) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        // Both objects are used through the proxy interface so the same accessor names work on the
        // plain copy and on the managed source.
        com_selnera_studo_db_UniDescriptorRealmProxyInterface unmanagedCopy = (com_selnera_studo_db_UniDescriptorRealmProxyInterface) unmanagedObject;
        com_selnera_studo_db_UniDescriptorRealmProxyInterface realmSource = (com_selnera_studo_db_UniDescriptorRealmProxyInterface) realmObject;
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        // Values are copied one by one. The copy is a plain UniDescriptor, so these realmSet$
        // calls run UniDescriptor's own setters, not the checked ones of this proxy.
        unmanagedCopy.realmSet$uniId(realmSource.realmGet$uniId());
        unmanagedCopy.realmSet$source(realmSource.realmGet$source());
        unmanagedCopy.realmSet$hidden(realmSource.realmGet$hidden());
        unmanagedCopy.realmSet$name(realmSource.realmGet$name());
        unmanagedCopy.realmSet$shortName(realmSource.realmGet$shortName());
        unmanagedCopy.realmSet$beta(realmSource.realmGet$beta());
        unmanagedCopy.realmSet$uniSystemName(realmSource.realmGet$uniSystemName());
        unmanagedCopy.realmSet$uniSystemLoginHint(realmSource.realmGet$uniSystemLoginHint());
        unmanagedCopy.realmSet$uniSystemUsernameHint(realmSource.realmGet$uniSystemUsernameHint());
        unmanagedCopy.realmSet$parserName(realmSource.realmGet$parserName());
        unmanagedCopy.realmSet$country(realmSource.realmGet$country());
        unmanagedCopy.realmSet$city(realmSource.realmGet$city());
        unmanagedCopy.realmSet$longitude(realmSource.realmGet$longitude());
        unmanagedCopy.realmSet$latitude(realmSource.realmGet$latitude());
        unmanagedCopy.realmSet$backgroundSyncHours(realmSource.realmGet$backgroundSyncHours());
        unmanagedCopy.realmSet$federalState(realmSource.realmGet$federalState());
        unmanagedCopy.realmSet$federalStateList(realmSource.realmGet$federalStateList());
        unmanagedCopy.realmSet$whiteLabelToolbarImageUrl(realmSource.realmGet$whiteLabelToolbarImageUrl());
        unmanagedCopy.realmSet$whiteLabelToolbarImageDarkModeUrl(realmSource.realmGet$whiteLabelToolbarImageDarkModeUrl());
        unmanagedCopy.realmSet$uniSystemAllowEmailAsUsername(realmSource.realmGet$uniSystemAllowEmailAsUsername());
        unmanagedCopy.realmSet$uniSystemAllowUsernameWithUppercaseCharacters(realmSource.realmGet$uniSystemAllowUsernameWithUppercaseCharacters());
        unmanagedCopy.realmSet$examRegistrationAvailable(realmSource.realmGet$examRegistrationAvailable());
        unmanagedCopy.realmSet$uniSystemLoginFormImageUrl(realmSource.realmGet$uniSystemLoginFormImageUrl());
        unmanagedCopy.realmSet$uniSystemLoginFormHint(realmSource.realmGet$uniSystemLoginFormHint());
        unmanagedCopy.realmSet$uniSystemLoginLoadingHint(realmSource.realmGet$uniSystemLoginLoadingHint());
        unmanagedCopy.realmSet$emailServerCredentialUpdateTakesSomeDays(realmSource.realmGet$emailServerCredentialUpdateTakesSomeDays());
        unmanagedCopy.realmSet$uniSystemLoginShowUsernameAndPasswordFields(realmSource.realmGet$uniSystemLoginShowUsernameAndPasswordFields());
        unmanagedCopy.realmSet$selectUniImageUrl(realmSource.realmGet$selectUniImageUrl());
        unmanagedCopy.realmSet$selectUniImageDarkModeUrl(realmSource.realmGet$selectUniImageDarkModeUrl());
        unmanagedCopy.realmSet$baseUrl(realmSource.realmGet$baseUrl());
        unmanagedCopy.realmSet$webmailUrl(realmSource.realmGet$webmailUrl());
        unmanagedCopy.realmSet$newsTabName(realmSource.realmGet$newsTabName());
        unmanagedCopy.realmSet$searchKeywords(realmSource.realmGet$searchKeywords());

        // At the depth limit the copy's list is set to null rather than to an empty list; with
        // maxDepth 0 the top object already gets a null list.
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$mailAccountDescriptors(null);
        } else {
            // Below the limit an empty unmanaged list is attached to the copy first and then
            // filled element by element.
            RealmList<MailAccountDescriptor> managedmailAccountDescriptorsList = realmSource.realmGet$mailAccountDescriptors();
            RealmList<MailAccountDescriptor> unmanagedmailAccountDescriptorsList = new RealmList<MailAccountDescriptor>();
            unmanagedCopy.realmSet$mailAccountDescriptors(unmanagedmailAccountDescriptorsList);
            // Children are copied one level deeper; with currentDepth 0 and maxDepth 1 they are
            // copied at depth 1, equal to the limit.
            int nextDepth = currentDepth + 1;
            int size = managedmailAccountDescriptorsList.size();
            for (int i = 0; i < size; i++) {
                // The same cache goes along, so the MailAccountDescriptor copier can reuse copies
                // made earlier in this run.
                MailAccountDescriptor item = com_selnera_studo_db_MailAccountDescriptorRealmProxy.createDetachedCopy(managedmailAccountDescriptorsList.get(i), nextDepth, maxDepth, cache);
                unmanagedmailAccountDescriptorsList.add(item);
            }
        }
        unmanagedCopy.realmSet$authViaMail(realmSource.realmGet$authViaMail());
        unmanagedCopy.realmSet$authViaMailAlwaysReturnLoginSuccess(realmSource.realmGet$authViaMailAlwaysReturnLoginSuccess());
        unmanagedCopy.realmSet$calendarEventChangeNotifications(realmSource.realmGet$calendarEventChangeNotifications());
        unmanagedCopy.realmSet$oauth(realmSource.realmGet$oauth());

        return unmanagedObject;
    }

    /**
     * Applies a JSONObject to a managed UniDescriptor and returns it. With update true an existing
     * row with the same uniId is reused; otherwise, or when none matches, a new object is created
     * with the JSON's uniId. Each key present in the JSON is then written through the setters,
     * while keys absent from it leave the stored or default value in place.
     */
    public static UniDescriptor createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Capacity 1 because mailAccountDescriptors is the only field that may be excluded.
        ArrayList<String> excludeFields = new ArrayList<String>(1);
        UniDescriptor obj = null;
        // With update false no lookup is made and the object always comes from
        // createObjectInternal.
        if (update) {
            Table table = realm.getTable(UniDescriptor.class);
            UniDescriptorColumnInfo columnInfo = (UniDescriptorColumnInfo) realm.getSchema().getColumnInfo(UniDescriptor.class);
            long pkColumnKey = columnInfo.uniIdColKey;
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is true both for a JSON null and for a missing key, so either case
            // skips the search and leaves rowIndex at NO_MATCH.
            if (!json.isNull("uniId")) {
                rowIndex = table.findFirstString(pkColumnKey, json.getString("uniId"));
            }
            // A match is wrapped in a proxy bound to the found row, with defaults refused and no
            // excluded fields, so construction cannot overwrite the stored values.
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(UniDescriptor.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_selnera_studo_db_UniDescriptorRealmProxy();
                } finally {
                    // clear sits in finally, so the context is reset even if the constructor
                    // throws.
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched the JSON's uniId.
        if (obj == null) {
            // Excluding the list makes realmSet$mailAccountDescriptors skip any list assigned
            // during construction, since the JSON list below replaces it anyway.
            if (json.has("mailAccountDescriptors")) {
                excludeFields.add("mailAccountDescriptors");
            }
            // A present but null uniId asks for an object with a null primary key; a missing one
            // throws below. For example {"name":"X"} throws, while {"uniId":null} reaches
            // createObjectInternal with null.
            if (json.has("uniId")) {
                if (json.isNull("uniId")) {
                    // The true argument asks for default values to be accepted while the object is
                    // constructed.
                    obj = realm.createObjectInternal(UniDescriptor.class, null, true, excludeFields);
                } else {
                    obj = realm.createObjectInternal(UniDescriptor.class, json.getString("uniId"), true, excludeFields);
                }
            } else {
                // Without the key there is nothing to create the object under, so the import stops
                // before any other field is read.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uniId'.");
            }
        }
        // From here obj is either the proxy of the found row or the newly created object, and both
        // are written through the same setters.
        final com_selnera_studo_db_UniDescriptorRealmProxyInterface objProxy = (com_selnera_studo_db_UniDescriptorRealmProxyInterface) obj;
        // For string fields a JSON null is passed on as null, which the managed setter rejects
        // with IllegalArgumentException; other values are read with getString.
        if (json.has("source")) {
            if (json.isNull("source")) {
                objProxy.realmSet$source(null);
            } else {
                objProxy.realmSet$source((String) json.getString("source"));
            }
        }
        // Boolean fields throw on a JSON null before any setter runs, because a primitive setter
        // cannot take null; fields handled earlier in this method stay written.
        if (json.has("hidden")) {
            if (json.isNull("hidden")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'hidden' to null.");
            } else {
                objProxy.realmSet$hidden((boolean) json.getBoolean("hidden"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                objProxy.realmSet$name(null);
            } else {
                objProxy.realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("shortName")) {
            if (json.isNull("shortName")) {
                objProxy.realmSet$shortName(null);
            } else {
                objProxy.realmSet$shortName((String) json.getString("shortName"));
            }
        }
        if (json.has("beta")) {
            if (json.isNull("beta")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'beta' to null.");
            } else {
                objProxy.realmSet$beta((boolean) json.getBoolean("beta"));
            }
        }
        if (json.has("uniSystemName")) {
            if (json.isNull("uniSystemName")) {
                objProxy.realmSet$uniSystemName(null);
            } else {
                objProxy.realmSet$uniSystemName((String) json.getString("uniSystemName"));
            }
        }
        if (json.has("uniSystemLoginHint")) {
            if (json.isNull("uniSystemLoginHint")) {
                objProxy.realmSet$uniSystemLoginHint(null);
            } else {
                objProxy.realmSet$uniSystemLoginHint((String) json.getString("uniSystemLoginHint"));
            }
        }
        if (json.has("uniSystemUsernameHint")) {
            if (json.isNull("uniSystemUsernameHint")) {
                objProxy.realmSet$uniSystemUsernameHint(null);
            } else {
                objProxy.realmSet$uniSystemUsernameHint((String) json.getString("uniSystemUsernameHint"));
            }
        }
        if (json.has("parserName")) {
            if (json.isNull("parserName")) {
                objProxy.realmSet$parserName(null);
            } else {
                objProxy.realmSet$parserName((String) json.getString("parserName"));
            }
        }
        if (json.has("country")) {
            if (json.isNull("country")) {
                objProxy.realmSet$country(null);
            } else {
                objProxy.realmSet$country((String) json.getString("country"));
            }
        }
        if (json.has("city")) {
            if (json.isNull("city")) {
                objProxy.realmSet$city(null);
            } else {
                objProxy.realmSet$city((String) json.getString("city"));
            }
        }
        if (json.has("longitude")) {
            if (json.isNull("longitude")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'longitude' to null.");
            } else {
                // getDouble is narrowed to float, so a value like 48.2082 is stored as the nearest
                // float and loses some precision.
                objProxy.realmSet$longitude((float) json.getDouble("longitude"));
            }
        }
        if (json.has("latitude")) {
            if (json.isNull("latitude")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'latitude' to null.");
            } else {
                objProxy.realmSet$latitude((float) json.getDouble("latitude"));
            }
        }
        if (json.has("backgroundSyncHours")) {
            if (json.isNull("backgroundSyncHours")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'backgroundSyncHours' to null.");
            } else {
                // Read as int to match the int setter; a JSON null throws above instead.
                objProxy.realmSet$backgroundSyncHours((int) json.getInt("backgroundSyncHours"));
            }
        }
        if (json.has("federalState")) {
            if (json.isNull("federalState")) {
                objProxy.realmSet$federalState(null);
            } else {
                objProxy.realmSet$federalState((String) json.getString("federalState"));
            }
        }
        if (json.has("federalStateList")) {
            if (json.isNull("federalStateList")) {
                objProxy.realmSet$federalStateList(null);
            } else {
                objProxy.realmSet$federalStateList((String) json.getString("federalStateList"));
            }
        }
        if (json.has("whiteLabelToolbarImageUrl")) {
            if (json.isNull("whiteLabelToolbarImageUrl")) {
                objProxy.realmSet$whiteLabelToolbarImageUrl(null);
            } else {
                objProxy.realmSet$whiteLabelToolbarImageUrl((String) json.getString("whiteLabelToolbarImageUrl"));
            }
        }
        if (json.has("whiteLabelToolbarImageDarkModeUrl")) {
            if (json.isNull("whiteLabelToolbarImageDarkModeUrl")) {
                objProxy.realmSet$whiteLabelToolbarImageDarkModeUrl(null);
            } else {
                objProxy.realmSet$whiteLabelToolbarImageDarkModeUrl((String) json.getString("whiteLabelToolbarImageDarkModeUrl"));
            }
        }
        if (json.has("uniSystemAllowEmailAsUsername")) {
            if (json.isNull("uniSystemAllowEmailAsUsername")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemAllowEmailAsUsername' to null.");
            } else {
                objProxy.realmSet$uniSystemAllowEmailAsUsername((boolean) json.getBoolean("uniSystemAllowEmailAsUsername"));
            }
        }
        if (json.has("uniSystemAllowUsernameWithUppercaseCharacters")) {
            if (json.isNull("uniSystemAllowUsernameWithUppercaseCharacters")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemAllowUsernameWithUppercaseCharacters' to null.");
            } else {
                objProxy.realmSet$uniSystemAllowUsernameWithUppercaseCharacters((boolean) json.getBoolean("uniSystemAllowUsernameWithUppercaseCharacters"));
            }
        }
        if (json.has("examRegistrationAvailable")) {
            if (json.isNull("examRegistrationAvailable")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'examRegistrationAvailable' to null.");
            } else {
                objProxy.realmSet$examRegistrationAvailable((boolean) json.getBoolean("examRegistrationAvailable"));
            }
        }
        if (json.has("uniSystemLoginFormImageUrl")) {
            if (json.isNull("uniSystemLoginFormImageUrl")) {
                objProxy.realmSet$uniSystemLoginFormImageUrl(null);
            } else {
                objProxy.realmSet$uniSystemLoginFormImageUrl((String) json.getString("uniSystemLoginFormImageUrl"));
            }
        }
        if (json.has("uniSystemLoginFormHint")) {
            if (json.isNull("uniSystemLoginFormHint")) {
                objProxy.realmSet$uniSystemLoginFormHint(null);
            } else {
                objProxy.realmSet$uniSystemLoginFormHint((String) json.getString("uniSystemLoginFormHint"));
            }
        }
        if (json.has("uniSystemLoginLoadingHint")) {
            if (json.isNull("uniSystemLoginLoadingHint")) {
                objProxy.realmSet$uniSystemLoginLoadingHint(null);
            } else {
                objProxy.realmSet$uniSystemLoginLoadingHint((String) json.getString("uniSystemLoginLoadingHint"));
            }
        }
        if (json.has("emailServerCredentialUpdateTakesSomeDays")) {
            if (json.isNull("emailServerCredentialUpdateTakesSomeDays")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'emailServerCredentialUpdateTakesSomeDays' to null.");
            } else {
                objProxy.realmSet$emailServerCredentialUpdateTakesSomeDays((boolean) json.getBoolean("emailServerCredentialUpdateTakesSomeDays"));
            }
        }
        if (json.has("uniSystemLoginShowUsernameAndPasswordFields")) {
            if (json.isNull("uniSystemLoginShowUsernameAndPasswordFields")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginShowUsernameAndPasswordFields' to null.");
            } else {
                objProxy.realmSet$uniSystemLoginShowUsernameAndPasswordFields((boolean) json.getBoolean("uniSystemLoginShowUsernameAndPasswordFields"));
            }
        }
        if (json.has("selectUniImageUrl")) {
            if (json.isNull("selectUniImageUrl")) {
                objProxy.realmSet$selectUniImageUrl(null);
            } else {
                objProxy.realmSet$selectUniImageUrl((String) json.getString("selectUniImageUrl"));
            }
        }
        if (json.has("selectUniImageDarkModeUrl")) {
            if (json.isNull("selectUniImageDarkModeUrl")) {
                objProxy.realmSet$selectUniImageDarkModeUrl(null);
            } else {
                objProxy.realmSet$selectUniImageDarkModeUrl((String) json.getString("selectUniImageDarkModeUrl"));
            }
        }
        if (json.has("baseUrl")) {
            if (json.isNull("baseUrl")) {
                objProxy.realmSet$baseUrl(null);
            } else {
                objProxy.realmSet$baseUrl((String) json.getString("baseUrl"));
            }
        }
        if (json.has("webmailUrl")) {
            if (json.isNull("webmailUrl")) {
                objProxy.realmSet$webmailUrl(null);
            } else {
                objProxy.realmSet$webmailUrl((String) json.getString("webmailUrl"));
            }
        }
        if (json.has("newsTabName")) {
            if (json.isNull("newsTabName")) {
                objProxy.realmSet$newsTabName(null);
            } else {
                objProxy.realmSet$newsTabName((String) json.getString("newsTabName"));
            }
        }
        if (json.has("searchKeywords")) {
            if (json.isNull("searchKeywords")) {
                objProxy.realmSet$searchKeywords(null);
            } else {
                objProxy.realmSet$searchKeywords((String) json.getString("searchKeywords"));
            }
        }
        // A JSON null empties the link list through the setter; an array replaces the list's
        // content.
        if (json.has("mailAccountDescriptors")) {
            if (json.isNull("mailAccountDescriptors")) {
                objProxy.realmSet$mailAccountDescriptors(null);
            } else {
                // Clearing first makes the array the complete new content: 3 stored links and a
                // 2-element array leave exactly those 2.
                objProxy.realmGet$mailAccountDescriptors().clear();
                JSONArray array = json.getJSONArray("mailAccountDescriptors");
                for (int i = 0; i < array.length(); i++) {
                    // Each element becomes a managed MailAccountDescriptor through that class's
                    // own JSON import with the same update flag, and is appended in array order.
                    MailAccountDescriptor item = com_selnera_studo_db_MailAccountDescriptorRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$mailAccountDescriptors().add(item);
                }
            }
        }
        if (json.has("authViaMail")) {
            if (json.isNull("authViaMail")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'authViaMail' to null.");
            } else {
                objProxy.realmSet$authViaMail((boolean) json.getBoolean("authViaMail"));
            }
        }
        if (json.has("authViaMailAlwaysReturnLoginSuccess")) {
            if (json.isNull("authViaMailAlwaysReturnLoginSuccess")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'authViaMailAlwaysReturnLoginSuccess' to null.");
            } else {
                objProxy.realmSet$authViaMailAlwaysReturnLoginSuccess((boolean) json.getBoolean("authViaMailAlwaysReturnLoginSuccess"));
            }
        }
        if (json.has("calendarEventChangeNotifications")) {
            if (json.isNull("calendarEventChangeNotifications")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'calendarEventChangeNotifications' to null.");
            } else {
                objProxy.realmSet$calendarEventChangeNotifications((boolean) json.getBoolean("calendarEventChangeNotifications"));
            }
        }
        if (json.has("oauth")) {
            if (json.isNull("oauth")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'oauth' to null.");
            } else {
                objProxy.realmSet$oauth((boolean) json.getBoolean("oauth"));
            }
        }
        // Returns the managed object, which already holds every value written above.
        return obj;
    }

    /**
     * Reads one JSON object from a streaming reader into a plain UniDescriptor, then stores it
     * with copyToRealmOrUpdate, so a row with the same uniId is updated rather than duplicated.
     * The TargetApi(11) annotation matches android.util.JsonReader, which is available from API
     * level 11.
     */
    @TargetApi(11)
    @SuppressWarnings("cast")
    public static UniDescriptor createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Records whether "uniId" appeared at all; it becomes true even when the value is null.
        boolean jsonHasPrimaryKey = false;
        // Values collect in an unmanaged object first, so nothing reaches the Realm until the
        // whole JSON object has been read.
        final UniDescriptor obj = new UniDescriptor();
        final com_selnera_studo_db_UniDescriptorRealmProxyInterface objProxy = (com_selnera_studo_db_UniDescriptorRealmProxyInterface) obj;
        // beginObject requires the reader to be at the start of an object; names are then read
        // until that object ends.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Names are matched exactly; the order of keys in the stream does not matter, and a
            // repeated key overwrites the earlier value.
            if (name.equals("uniId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniId((String) reader.nextString());
                } else {
                    // skipValue consumes the null token so the reader stays aligned before the
                    // null is handed to the setter.
                    reader.skipValue();
                    objProxy.realmSet$uniId(null);
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("source")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$source((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$source(null);
                }
            } else if (name.equals("hidden")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$hidden((boolean) reader.nextBoolean());
                } else {
                    // The null is consumed before throwing, leaving the reader positioned after
                    // the value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'hidden' to null.");
                }
            } else if (name.equals("name")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$name((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$name(null);
                }
            } else if (name.equals("shortName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$shortName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$shortName(null);
                }
            } else if (name.equals("beta")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$beta((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'beta' to null.");
                }
            } else if (name.equals("uniSystemName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniSystemName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uniSystemName(null);
                }
            } else if (name.equals("uniSystemLoginHint")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniSystemLoginHint((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uniSystemLoginHint(null);
                }
            } else if (name.equals("uniSystemUsernameHint")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniSystemUsernameHint((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uniSystemUsernameHint(null);
                }
            } else if (name.equals("parserName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$parserName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$parserName(null);
                }
            } else if (name.equals("country")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$country((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$country(null);
                }
            } else if (name.equals("city")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$city((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$city(null);
                }
            } else if (name.equals("longitude")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextDouble is narrowed to float, as in the JSONObject path.
                    objProxy.realmSet$longitude((float) reader.nextDouble());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'longitude' to null.");
                }
            } else if (name.equals("latitude")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$latitude((float) reader.nextDouble());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'latitude' to null.");
                }
            } else if (name.equals("backgroundSyncHours")) {
                if (reader.peek() != JsonToken.NULL) {
                    // JsonReader.nextInt throws NumberFormatException when the number has a
                    // fraction or does not fit an int, e.g. 1.5.
                    objProxy.realmSet$backgroundSyncHours((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'backgroundSyncHours' to null.");
                }
            } else if (name.equals("federalState")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$federalState((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$federalState(null);
                }
            } else if (name.equals("federalStateList")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$federalStateList((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$federalStateList(null);
                }
            } else if (name.equals("whiteLabelToolbarImageUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$whiteLabelToolbarImageUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$whiteLabelToolbarImageUrl(null);
                }
            } else if (name.equals("whiteLabelToolbarImageDarkModeUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$whiteLabelToolbarImageDarkModeUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$whiteLabelToolbarImageDarkModeUrl(null);
                }
            } else if (name.equals("uniSystemAllowEmailAsUsername")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniSystemAllowEmailAsUsername((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemAllowEmailAsUsername' to null.");
                }
            } else if (name.equals("uniSystemAllowUsernameWithUppercaseCharacters")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniSystemAllowUsernameWithUppercaseCharacters((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemAllowUsernameWithUppercaseCharacters' to null.");
                }
            } else if (name.equals("examRegistrationAvailable")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$examRegistrationAvailable((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'examRegistrationAvailable' to null.");
                }
            } else if (name.equals("uniSystemLoginFormImageUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniSystemLoginFormImageUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uniSystemLoginFormImageUrl(null);
                }
            } else if (name.equals("uniSystemLoginFormHint")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniSystemLoginFormHint((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uniSystemLoginFormHint(null);
                }
            } else if (name.equals("uniSystemLoginLoadingHint")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniSystemLoginLoadingHint((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uniSystemLoginLoadingHint(null);
                }
            } else if (name.equals("emailServerCredentialUpdateTakesSomeDays")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$emailServerCredentialUpdateTakesSomeDays((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'emailServerCredentialUpdateTakesSomeDays' to null.");
                }
            } else if (name.equals("uniSystemLoginShowUsernameAndPasswordFields")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uniSystemLoginShowUsernameAndPasswordFields((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'uniSystemLoginShowUsernameAndPasswordFields' to null.");
                }
            } else if (name.equals("selectUniImageUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$selectUniImageUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$selectUniImageUrl(null);
                }
            } else if (name.equals("selectUniImageDarkModeUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$selectUniImageDarkModeUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$selectUniImageDarkModeUrl(null);
                }
            } else if (name.equals("baseUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$baseUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$baseUrl(null);
                }
            } else if (name.equals("webmailUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$webmailUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$webmailUrl(null);
                }
            } else if (name.equals("newsTabName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$newsTabName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$newsTabName(null);
                }
            } else if (name.equals("searchKeywords")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$searchKeywords((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$searchKeywords(null);
                }
            } else if (name.equals("mailAccountDescriptors")) {
                // null sets the list to null; otherwise a new list is attached and each array
                // element is read by the MailAccountDescriptor stream reader from the current
                // reader position.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mailAccountDescriptors(null);
                } else {
                    // A list set by an earlier occurrence of the same key is replaced by a new
                    // empty one.
                    objProxy.realmSet$mailAccountDescriptors(new RealmList<MailAccountDescriptor>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        MailAccountDescriptor item = com_selnera_studo_db_MailAccountDescriptorRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$mailAccountDescriptors().add(item);
                    }
                    // endArray must match the beginArray above, after every element object has
                    // been consumed.
                    reader.endArray();
                }
            } else if (name.equals("authViaMail")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$authViaMail((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'authViaMail' to null.");
                }
            } else if (name.equals("authViaMailAlwaysReturnLoginSuccess")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$authViaMailAlwaysReturnLoginSuccess((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'authViaMailAlwaysReturnLoginSuccess' to null.");
                }
            } else if (name.equals("calendarEventChangeNotifications")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$calendarEventChangeNotifications((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'calendarEventChangeNotifications' to null.");
                }
            } else if (name.equals("oauth")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$oauth((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'oauth' to null.");
                }
            } else {
                // Unknown keys are skipped together with their whole value, so extra JSON fields
                // are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        // A missing "uniId" is reported only after the whole object has been consumed.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uniId'.");
        }
        // Returns the managed object produced by copyToRealmOrUpdate, not the plain one built
        // above.
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Returns the managed counterpart of object. An object already managed by this same Realm file
     * comes back unchanged; otherwise the cache is checked, and with update true a row with the
     * same uniId is updated, while in all other cases a new row is copied in.
     */
    public static UniDescriptor copyOrUpdate(Realm realm, UniDescriptorColumnInfo columnInfo, UniDescriptor object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Unmanaged and frozen objects skip this shortcut and go on to be copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // Managed objects from another thread are refused before anything is written.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // A matching path means the object already lives in this Realm file, so no copy is
            // made; a managed object from another file falls through and is copied.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source object already converted during this run maps to its managed copy, which also
        // ends cycles.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (UniDescriptor) cachedRealmObject;
        }

        UniDescriptor realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(UniDescriptor.class);
            long pkColumnKey = columnInfo.uniIdColKey;
            // findFirstString returns the object key of the first row with this uniId, or
            // NO_MATCH.
            long rowIndex = table.findFirstString(pkColumnKey, object.realmGet$uniId());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    // Binds a proxy to the found row with defaults refused, so construction leaves
                    // the row's values intact until update writes the new ones.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_selnera_studo_db_UniDescriptorRealmProxy();
                    // Cached before update runs, so a link from the list back to this object
                    // resolves to the same proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                // No row has this uniId, so the object is copied in as new; copy still receives
                // update and passes it on to the linked MailAccountDescriptors.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, object, cache, flags);
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Creates a new row from newObject's values and returns its proxy. Plain values go into an
     * OsObjectBuilder and are written by one createNewObject call; the link list is filled
     * afterwards, because its elements may lead back to this object through the cache.
     */
    public static UniDescriptor copy(Realm realm, UniDescriptorColumnInfo columnInfo, UniDescriptor newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Returns the earlier copy when this source was already handled in the same run.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (UniDescriptor) cachedRealmObject;
        }

        // The import flags are handed to the builder unchanged.
        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(UniDescriptor.class), flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.uniIdColKey, newObject.realmGet$uniId());
        builder.addString(columnInfo.sourceColKey, newObject.realmGet$source());
        builder.addBoolean(columnInfo.hiddenColKey, newObject.realmGet$hidden());
        builder.addString(columnInfo.nameColKey, newObject.realmGet$name());
        builder.addString(columnInfo.shortNameColKey, newObject.realmGet$shortName());
        builder.addBoolean(columnInfo.betaColKey, newObject.realmGet$beta());
        builder.addString(columnInfo.uniSystemNameColKey, newObject.realmGet$uniSystemName());
        builder.addString(columnInfo.uniSystemLoginHintColKey, newObject.realmGet$uniSystemLoginHint());
        builder.addString(columnInfo.uniSystemUsernameHintColKey, newObject.realmGet$uniSystemUsernameHint());
        builder.addString(columnInfo.parserNameColKey, newObject.realmGet$parserName());
        builder.addString(columnInfo.countryColKey, newObject.realmGet$country());
        builder.addString(columnInfo.cityColKey, newObject.realmGet$city());
        builder.addFloat(columnInfo.longitudeColKey, newObject.realmGet$longitude());
        builder.addFloat(columnInfo.latitudeColKey, newObject.realmGet$latitude());
        builder.addInteger(columnInfo.backgroundSyncHoursColKey, newObject.realmGet$backgroundSyncHours());
        builder.addString(columnInfo.federalStateColKey, newObject.realmGet$federalState());
        builder.addString(columnInfo.federalStateListColKey, newObject.realmGet$federalStateList());
        builder.addString(columnInfo.whiteLabelToolbarImageUrlColKey, newObject.realmGet$whiteLabelToolbarImageUrl());
        builder.addString(columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, newObject.realmGet$whiteLabelToolbarImageDarkModeUrl());
        builder.addBoolean(columnInfo.uniSystemAllowEmailAsUsernameColKey, newObject.realmGet$uniSystemAllowEmailAsUsername());
        builder.addBoolean(columnInfo.uniSystemAllowUsernameWithUppercaseCharactersColKey, newObject.realmGet$uniSystemAllowUsernameWithUppercaseCharacters());
        builder.addBoolean(columnInfo.examRegistrationAvailableColKey, newObject.realmGet$examRegistrationAvailable());
        builder.addString(columnInfo.uniSystemLoginFormImageUrlColKey, newObject.realmGet$uniSystemLoginFormImageUrl());
        builder.addString(columnInfo.uniSystemLoginFormHintColKey, newObject.realmGet$uniSystemLoginFormHint());
        builder.addString(columnInfo.uniSystemLoginLoadingHintColKey, newObject.realmGet$uniSystemLoginLoadingHint());
        builder.addBoolean(columnInfo.emailServerCredentialUpdateTakesSomeDaysColKey, newObject.realmGet$emailServerCredentialUpdateTakesSomeDays());
        builder.addBoolean(columnInfo.uniSystemLoginShowUsernameAndPasswordFieldsColKey, newObject.realmGet$uniSystemLoginShowUsernameAndPasswordFields());
        builder.addString(columnInfo.selectUniImageUrlColKey, newObject.realmGet$selectUniImageUrl());
        builder.addString(columnInfo.selectUniImageDarkModeUrlColKey, newObject.realmGet$selectUniImageDarkModeUrl());
        builder.addString(columnInfo.baseUrlColKey, newObject.realmGet$baseUrl());
        builder.addString(columnInfo.webmailUrlColKey, newObject.realmGet$webmailUrl());
        builder.addString(columnInfo.newsTabNameColKey, newObject.realmGet$newsTabName());
        builder.addString(columnInfo.searchKeywordsColKey, newObject.realmGet$searchKeywords());
        builder.addBoolean(columnInfo.authViaMailColKey, newObject.realmGet$authViaMail());
        builder.addBoolean(columnInfo.authViaMailAlwaysReturnLoginSuccessColKey, newObject.realmGet$authViaMailAlwaysReturnLoginSuccess());
        builder.addBoolean(columnInfo.calendarEventChangeNotificationsColKey, newObject.realmGet$calendarEventChangeNotifications());
        builder.addBoolean(columnInfo.oauthColKey, newObject.realmGet$oauth());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // newProxyInstance binds the proxy to the new row with defaults refused.
        com_selnera_studo_db_UniDescriptorRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        // Registering the copy before the list loop lets a list element that points back here
        // reuse it instead of copying again.
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<MailAccountDescriptor> mailAccountDescriptorsList = newObject.realmGet$mailAccountDescriptors();
        // A null source list adds no links to the new row.
        if (mailAccountDescriptorsList != null) {
            RealmList<MailAccountDescriptor> mailAccountDescriptorsRealmList = realmObjectCopy.realmGet$mailAccountDescriptors();
            // Clearing before filling leaves the stored list holding exactly the source elements,
            // in source order.
            mailAccountDescriptorsRealmList.clear();
            for (int i = 0; i < mailAccountDescriptorsList.size(); i++) {
                MailAccountDescriptor mailAccountDescriptorsItem = mailAccountDescriptorsList.get(i);
                // Elements already copied in this run come from the cache; the others go through
                // the MailAccountDescriptor copyOrUpdate with the same update flag, cache and
                // flags.
                MailAccountDescriptor cachemailAccountDescriptors = (MailAccountDescriptor) cache.get(mailAccountDescriptorsItem);
                if (cachemailAccountDescriptors != null) {
                    mailAccountDescriptorsRealmList.add(cachemailAccountDescriptors);
                } else {
                    mailAccountDescriptorsRealmList.add(com_selnera_studo_db_MailAccountDescriptorRealmProxy.copyOrUpdate(realm, (com_selnera_studo_db_MailAccountDescriptorRealmProxy.MailAccountDescriptorColumnInfo) realm.getSchema().getColumnInfo(MailAccountDescriptor.class), mailAccountDescriptorsItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Writes one object as a new row through native table calls and returns its object key,
     * without creating proxies. A uniId that already exists makes it throw; a managed object
     * already in this file returns its own key and writes nothing.
     */
    public static long insert(Realm realm, UniDescriptor object, Map<RealmModel,Long> cache) {
        // All four conditions must hold for the shortcut: a proxy, not frozen, bound to a Realm,
        // and that Realm's path equal to this one.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey();
        }
        Table table = realm.getTable(UniDescriptor.class);
        // The native table pointer is fetched once and used by every static setter below.
        long tableNativePtr = table.getNativePtr();
        UniDescriptorColumnInfo columnInfo = (UniDescriptorColumnInfo) realm.getSchema().getColumnInfo(UniDescriptor.class);
        io.realm.com_selnera_studo_db_UniDescriptorRealmProxyInterface realmObjectSource = (io.realm.com_selnera_studo_db_UniDescriptorRealmProxyInterface) object;
        long pkColumnKey = columnInfo.uniIdColKey;
        String primaryKeyValue = realmObjectSource.realmGet$uniId();
        long rowIndex = Table.NO_MATCH;
        // A null uniId skips the search, so a row is created with a null key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        // Creates the row when the key is absent; when it is present the else branch throws, so
        // insert never overwrites an existing row.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The key is cached before the list is written, so a link that leads back to this object
        // reuses the key instead of inserting again.
        cache.put(object, rowIndex);
        // A null string is not written at all; the column keeps the value the new row was created
        // with.
        String realmGet$source = realmObjectSource.realmGet$source();
        if (realmGet$source != null) {
            // The final false is the default flag, so these are ordinary writes.
            Table.nativeSetString(tableNativePtr, columnInfo.sourceColKey, rowIndex, realmGet$source, false);
        }
        // Primitive values have no null case and are always written.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hiddenColKey, rowIndex, realmObjectSource.realmGet$hidden(), false);
        String realmGet$name = realmObjectSource.realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
        }
        String realmGet$shortName = realmObjectSource.realmGet$shortName();
        if (realmGet$shortName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.shortNameColKey, rowIndex, realmGet$shortName, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.betaColKey, rowIndex, realmObjectSource.realmGet$beta(), false);
        String realmGet$uniSystemName = realmObjectSource.realmGet$uniSystemName();
        if (realmGet$uniSystemName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemNameColKey, rowIndex, realmGet$uniSystemName, false);
        }
        String realmGet$uniSystemLoginHint = realmObjectSource.realmGet$uniSystemLoginHint();
        if (realmGet$uniSystemLoginHint != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginHintColKey, rowIndex, realmGet$uniSystemLoginHint, false);
        }
        String realmGet$uniSystemUsernameHint = realmObjectSource.realmGet$uniSystemUsernameHint();
        if (realmGet$uniSystemUsernameHint != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemUsernameHintColKey, rowIndex, realmGet$uniSystemUsernameHint, false);
        }
        String realmGet$parserName = realmObjectSource.realmGet$parserName();
        if (realmGet$parserName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.parserNameColKey, rowIndex, realmGet$parserName, false);
        }
        String realmGet$country = realmObjectSource.realmGet$country();
        if (realmGet$country != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.countryColKey, rowIndex, realmGet$country, false);
        }
        String realmGet$city = realmObjectSource.realmGet$city();
        if (realmGet$city != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cityColKey, rowIndex, realmGet$city, false);
        }
        Table.nativeSetFloat(tableNativePtr, columnInfo.longitudeColKey, rowIndex, realmObjectSource.realmGet$longitude(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.latitudeColKey, rowIndex, realmObjectSource.realmGet$latitude(), false);
        // The int value widens to the 64-bit INTEGER column.
        Table.nativeSetLong(tableNativePtr, columnInfo.backgroundSyncHoursColKey, rowIndex, realmObjectSource.realmGet$backgroundSyncHours(), false);
        String realmGet$federalState = realmObjectSource.realmGet$federalState();
        if (realmGet$federalState != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.federalStateColKey, rowIndex, realmGet$federalState, false);
        }
        String realmGet$federalStateList = realmObjectSource.realmGet$federalStateList();
        if (realmGet$federalStateList != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.federalStateListColKey, rowIndex, realmGet$federalStateList, false);
        }
        String realmGet$whiteLabelToolbarImageUrl = realmObjectSource.realmGet$whiteLabelToolbarImageUrl();
        if (realmGet$whiteLabelToolbarImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.whiteLabelToolbarImageUrlColKey, rowIndex, realmGet$whiteLabelToolbarImageUrl, false);
        }
        String realmGet$whiteLabelToolbarImageDarkModeUrl = realmObjectSource.realmGet$whiteLabelToolbarImageDarkModeUrl();
        if (realmGet$whiteLabelToolbarImageDarkModeUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, rowIndex, realmGet$whiteLabelToolbarImageDarkModeUrl, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemAllowEmailAsUsernameColKey, rowIndex, realmObjectSource.realmGet$uniSystemAllowEmailAsUsername(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemAllowUsernameWithUppercaseCharactersColKey, rowIndex, realmObjectSource.realmGet$uniSystemAllowUsernameWithUppercaseCharacters(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.examRegistrationAvailableColKey, rowIndex, realmObjectSource.realmGet$examRegistrationAvailable(), false);
        String realmGet$uniSystemLoginFormImageUrl = realmObjectSource.realmGet$uniSystemLoginFormImageUrl();
        if (realmGet$uniSystemLoginFormImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginFormImageUrlColKey, rowIndex, realmGet$uniSystemLoginFormImageUrl, false);
        }
        String realmGet$uniSystemLoginFormHint = realmObjectSource.realmGet$uniSystemLoginFormHint();
        if (realmGet$uniSystemLoginFormHint != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginFormHintColKey, rowIndex, realmGet$uniSystemLoginFormHint, false);
        }
        String realmGet$uniSystemLoginLoadingHint = realmObjectSource.realmGet$uniSystemLoginLoadingHint();
        if (realmGet$uniSystemLoginLoadingHint != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginLoadingHintColKey, rowIndex, realmGet$uniSystemLoginLoadingHint, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.emailServerCredentialUpdateTakesSomeDaysColKey, rowIndex, realmObjectSource.realmGet$emailServerCredentialUpdateTakesSomeDays(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemLoginShowUsernameAndPasswordFieldsColKey, rowIndex, realmObjectSource.realmGet$uniSystemLoginShowUsernameAndPasswordFields(), false);
        String realmGet$selectUniImageUrl = realmObjectSource.realmGet$selectUniImageUrl();
        if (realmGet$selectUniImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.selectUniImageUrlColKey, rowIndex, realmGet$selectUniImageUrl, false);
        }
        String realmGet$selectUniImageDarkModeUrl = realmObjectSource.realmGet$selectUniImageDarkModeUrl();
        if (realmGet$selectUniImageDarkModeUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.selectUniImageDarkModeUrlColKey, rowIndex, realmGet$selectUniImageDarkModeUrl, false);
        }
        String realmGet$baseUrl = realmObjectSource.realmGet$baseUrl();
        if (realmGet$baseUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.baseUrlColKey, rowIndex, realmGet$baseUrl, false);
        }
        String realmGet$webmailUrl = realmObjectSource.realmGet$webmailUrl();
        if (realmGet$webmailUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.webmailUrlColKey, rowIndex, realmGet$webmailUrl, false);
        }
        String realmGet$newsTabName = realmObjectSource.realmGet$newsTabName();
        if (realmGet$newsTabName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.newsTabNameColKey, rowIndex, realmGet$newsTabName, false);
        }
        String realmGet$searchKeywords = realmObjectSource.realmGet$searchKeywords();
        if (realmGet$searchKeywords != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.searchKeywordsColKey, rowIndex, realmGet$searchKeywords, false);
        }

        // A null source list adds no links.
        RealmList<MailAccountDescriptor> mailAccountDescriptorsList = realmObjectSource.realmGet$mailAccountDescriptors();
        if (mailAccountDescriptorsList != null) {
            // The OsList wraps the new row's link column; this method only appends to it.
            OsList mailAccountDescriptorsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mailAccountDescriptorsColKey);
            for (MailAccountDescriptor mailAccountDescriptorsItem : mailAccountDescriptorsList) {
                // A cached element was already inserted during this run; otherwise the
                // MailAccountDescriptor insert stores it and caches its key.
                Long cacheItemIndexmailAccountDescriptors = cache.get(mailAccountDescriptorsItem);
                if (cacheItemIndexmailAccountDescriptors == null) {
                    cacheItemIndexmailAccountDescriptors = com_selnera_studo_db_MailAccountDescriptorRealmProxy.insert(realm, mailAccountDescriptorsItem, cache);
                }
                // Appends in source order.
                mailAccountDescriptorsOsList.addRow(cacheItemIndexmailAccountDescriptors);
            }
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.authViaMailColKey, rowIndex, realmObjectSource.realmGet$authViaMail(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.authViaMailAlwaysReturnLoginSuccessColKey, rowIndex, realmObjectSource.realmGet$authViaMailAlwaysReturnLoginSuccess(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.calendarEventChangeNotificationsColKey, rowIndex, realmObjectSource.realmGet$calendarEventChangeNotifications(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.oauthColKey, rowIndex, realmObjectSource.realmGet$oauth(), false);
        // Returns the same key that was stored in the cache for this object.
        return rowIndex;
    }

    /**
     * Runs the single insert's steps for a sequence of UniDescriptors, with the table, native
     * pointer and column keys looked up once. Objects already in the cache are skipped, and
     * managed objects from this file are only recorded in the cache under their own key.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(UniDescriptor.class);
        long tableNativePtr = table.getNativePtr();
        UniDescriptorColumnInfo columnInfo = (UniDescriptorColumnInfo) realm.getSchema().getColumnInfo(UniDescriptor.class);
        long pkColumnKey = columnInfo.uniIdColKey;
        UniDescriptor object = null;
        while (objects.hasNext()) {
            // Each element is cast to UniDescriptor; an element of another model class throws
            // ClassCastException.
            object = (UniDescriptor) objects.next();
            // Skips an object that appears twice in the iterator or was already inserted as a link
            // earlier in the same run.
            if(cache.containsKey(object)) {
                continue;
            }
            // Unlike the single insert, this shortcut also caches the managed object's key, so
            // later links to it within the batch find it.
            if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                continue;
            }
            com_selnera_studo_db_UniDescriptorRealmProxyInterface realmObjectSource = (com_selnera_studo_db_UniDescriptorRealmProxyInterface) object;
            String primaryKeyValue = realmObjectSource.realmGet$uniId();
            long rowIndex = Table.NO_MATCH;
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
            } else {
                // With two unmanaged objects sharing a uniId in one batch, the first creates the
                // row and the second throws here.
                Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
            }
            // Cached before the list is written, as in the single insert.
            cache.put(object, rowIndex);
            String realmGet$source = realmObjectSource.realmGet$source();
            if (realmGet$source != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.sourceColKey, rowIndex, realmGet$source, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.hiddenColKey, rowIndex, realmObjectSource.realmGet$hidden(), false);
            String realmGet$name = realmObjectSource.realmGet$name();
            if (realmGet$name != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
            }
            String realmGet$shortName = realmObjectSource.realmGet$shortName();
            if (realmGet$shortName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.shortNameColKey, rowIndex, realmGet$shortName, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.betaColKey, rowIndex, realmObjectSource.realmGet$beta(), false);
            String realmGet$uniSystemName = realmObjectSource.realmGet$uniSystemName();
            if (realmGet$uniSystemName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemNameColKey, rowIndex, realmGet$uniSystemName, false);
            }
            String realmGet$uniSystemLoginHint = realmObjectSource.realmGet$uniSystemLoginHint();
            if (realmGet$uniSystemLoginHint != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginHintColKey, rowIndex, realmGet$uniSystemLoginHint, false);
            }
            String realmGet$uniSystemUsernameHint = realmObjectSource.realmGet$uniSystemUsernameHint();
            if (realmGet$uniSystemUsernameHint != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemUsernameHintColKey, rowIndex, realmGet$uniSystemUsernameHint, false);
            }
            String realmGet$parserName = realmObjectSource.realmGet$parserName();
            if (realmGet$parserName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.parserNameColKey, rowIndex, realmGet$parserName, false);
            }
            String realmGet$country = realmObjectSource.realmGet$country();
            if (realmGet$country != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.countryColKey, rowIndex, realmGet$country, false);
            }
            String realmGet$city = realmObjectSource.realmGet$city();
            if (realmGet$city != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cityColKey, rowIndex, realmGet$city, false);
            }
            Table.nativeSetFloat(tableNativePtr, columnInfo.longitudeColKey, rowIndex, realmObjectSource.realmGet$longitude(), false);
            Table.nativeSetFloat(tableNativePtr, columnInfo.latitudeColKey, rowIndex, realmObjectSource.realmGet$latitude(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.backgroundSyncHoursColKey, rowIndex, realmObjectSource.realmGet$backgroundSyncHours(), false);
            String realmGet$federalState = realmObjectSource.realmGet$federalState();
            if (realmGet$federalState != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.federalStateColKey, rowIndex, realmGet$federalState, false);
            }
            String realmGet$federalStateList = realmObjectSource.realmGet$federalStateList();
            if (realmGet$federalStateList != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.federalStateListColKey, rowIndex, realmGet$federalStateList, false);
            }
            String realmGet$whiteLabelToolbarImageUrl = realmObjectSource.realmGet$whiteLabelToolbarImageUrl();
            if (realmGet$whiteLabelToolbarImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.whiteLabelToolbarImageUrlColKey, rowIndex, realmGet$whiteLabelToolbarImageUrl, false);
            }
            String realmGet$whiteLabelToolbarImageDarkModeUrl = realmObjectSource.realmGet$whiteLabelToolbarImageDarkModeUrl();
            if (realmGet$whiteLabelToolbarImageDarkModeUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, rowIndex, realmGet$whiteLabelToolbarImageDarkModeUrl, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemAllowEmailAsUsernameColKey, rowIndex, realmObjectSource.realmGet$uniSystemAllowEmailAsUsername(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemAllowUsernameWithUppercaseCharactersColKey, rowIndex, realmObjectSource.realmGet$uniSystemAllowUsernameWithUppercaseCharacters(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.examRegistrationAvailableColKey, rowIndex, realmObjectSource.realmGet$examRegistrationAvailable(), false);
            String realmGet$uniSystemLoginFormImageUrl = realmObjectSource.realmGet$uniSystemLoginFormImageUrl();
            if (realmGet$uniSystemLoginFormImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginFormImageUrlColKey, rowIndex, realmGet$uniSystemLoginFormImageUrl, false);
            }
            String realmGet$uniSystemLoginFormHint = realmObjectSource.realmGet$uniSystemLoginFormHint();
            if (realmGet$uniSystemLoginFormHint != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginFormHintColKey, rowIndex, realmGet$uniSystemLoginFormHint, false);
            }
            String realmGet$uniSystemLoginLoadingHint = realmObjectSource.realmGet$uniSystemLoginLoadingHint();
            if (realmGet$uniSystemLoginLoadingHint != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginLoadingHintColKey, rowIndex, realmGet$uniSystemLoginLoadingHint, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.emailServerCredentialUpdateTakesSomeDaysColKey, rowIndex, realmObjectSource.realmGet$emailServerCredentialUpdateTakesSomeDays(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemLoginShowUsernameAndPasswordFieldsColKey, rowIndex, realmObjectSource.realmGet$uniSystemLoginShowUsernameAndPasswordFields(), false);
            String realmGet$selectUniImageUrl = realmObjectSource.realmGet$selectUniImageUrl();
            if (realmGet$selectUniImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.selectUniImageUrlColKey, rowIndex, realmGet$selectUniImageUrl, false);
            }
            String realmGet$selectUniImageDarkModeUrl = realmObjectSource.realmGet$selectUniImageDarkModeUrl();
            if (realmGet$selectUniImageDarkModeUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.selectUniImageDarkModeUrlColKey, rowIndex, realmGet$selectUniImageDarkModeUrl, false);
            }
            String realmGet$baseUrl = realmObjectSource.realmGet$baseUrl();
            if (realmGet$baseUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.baseUrlColKey, rowIndex, realmGet$baseUrl, false);
            }
            String realmGet$webmailUrl = realmObjectSource.realmGet$webmailUrl();
            if (realmGet$webmailUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.webmailUrlColKey, rowIndex, realmGet$webmailUrl, false);
            }
            String realmGet$newsTabName = realmObjectSource.realmGet$newsTabName();
            if (realmGet$newsTabName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.newsTabNameColKey, rowIndex, realmGet$newsTabName, false);
            }
            String realmGet$searchKeywords = realmObjectSource.realmGet$searchKeywords();
            if (realmGet$searchKeywords != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.searchKeywordsColKey, rowIndex, realmGet$searchKeywords, false);
            }

            RealmList<MailAccountDescriptor> mailAccountDescriptorsList = realmObjectSource.realmGet$mailAccountDescriptors();
            // A null list adds no links; elements are appended in order, each inserted at most
            // once thanks to the cache.
            if (mailAccountDescriptorsList != null) {
                OsList mailAccountDescriptorsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mailAccountDescriptorsColKey);
                for (MailAccountDescriptor mailAccountDescriptorsItem : mailAccountDescriptorsList) {
                    Long cacheItemIndexmailAccountDescriptors = cache.get(mailAccountDescriptorsItem);
                    if (cacheItemIndexmailAccountDescriptors == null) {
                        // The cache passed along lets the MailAccountDescriptor insert record the
                        // keys of the rows it creates.
                        cacheItemIndexmailAccountDescriptors = com_selnera_studo_db_MailAccountDescriptorRealmProxy.insert(realm, mailAccountDescriptorsItem, cache);
                    }
                    mailAccountDescriptorsOsList.addRow(cacheItemIndexmailAccountDescriptors);
                }
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.authViaMailColKey, rowIndex, realmObjectSource.realmGet$authViaMail(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.authViaMailAlwaysReturnLoginSuccessColKey, rowIndex, realmObjectSource.realmGet$authViaMailAlwaysReturnLoginSuccess(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.calendarEventChangeNotificationsColKey, rowIndex, realmObjectSource.realmGet$calendarEventChangeNotifications(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.oauthColKey, rowIndex, realmObjectSource.realmGet$oauth(), false);
        }
    }

    /**
     * Like insert, but a row with the same uniId is reused and overwritten instead of causing an
     * exception. Every column is written, null strings included as explicit nulls, and the link
     * list is made to match the source list.
     */
    public static long insertOrUpdate(Realm realm, UniDescriptor object, Map<RealmModel,Long> cache) {
        // Same shortcut as insert: a managed object of this file returns its own key unchanged.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey();
        }
        Table table = realm.getTable(UniDescriptor.class);
        long tableNativePtr = table.getNativePtr();
        UniDescriptorColumnInfo columnInfo = (UniDescriptorColumnInfo) realm.getSchema().getColumnInfo(UniDescriptor.class);
        io.realm.com_selnera_studo_db_UniDescriptorRealmProxyInterface realmObjectSource = (io.realm.com_selnera_studo_db_UniDescriptorRealmProxyInterface) object;
        long pkColumnKey = columnInfo.uniIdColKey;
        String primaryKeyValue = realmObjectSource.realmGet$uniId();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        // Only a missing row is created; an existing one is updated in place, which is where this
        // method differs from insert.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        }
        // Cached before the list, so a link back to this object reuses the key.
        cache.put(object, rowIndex);
        String realmGet$source = realmObjectSource.realmGet$source();
        if (realmGet$source != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sourceColKey, rowIndex, realmGet$source, false);
        } else {
            // Unlike insert, a null is written explicitly so that a reused row does not keep its
            // old value.
            Table.nativeSetNull(tableNativePtr, columnInfo.sourceColKey, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hiddenColKey, rowIndex, realmObjectSource.realmGet$hidden(), false);
        String realmGet$name = realmObjectSource.realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameColKey, rowIndex, false);
        }
        String realmGet$shortName = realmObjectSource.realmGet$shortName();
        if (realmGet$shortName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.shortNameColKey, rowIndex, realmGet$shortName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.shortNameColKey, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.betaColKey, rowIndex, realmObjectSource.realmGet$beta(), false);
        String realmGet$uniSystemName = realmObjectSource.realmGet$uniSystemName();
        if (realmGet$uniSystemName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemNameColKey, rowIndex, realmGet$uniSystemName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemNameColKey, rowIndex, false);
        }
        String realmGet$uniSystemLoginHint = realmObjectSource.realmGet$uniSystemLoginHint();
        if (realmGet$uniSystemLoginHint != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginHintColKey, rowIndex, realmGet$uniSystemLoginHint, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemLoginHintColKey, rowIndex, false);
        }
        String realmGet$uniSystemUsernameHint = realmObjectSource.realmGet$uniSystemUsernameHint();
        if (realmGet$uniSystemUsernameHint != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemUsernameHintColKey, rowIndex, realmGet$uniSystemUsernameHint, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemUsernameHintColKey, rowIndex, false);
        }
        String realmGet$parserName = realmObjectSource.realmGet$parserName();
        if (realmGet$parserName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.parserNameColKey, rowIndex, realmGet$parserName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.parserNameColKey, rowIndex, false);
        }
        String realmGet$country = realmObjectSource.realmGet$country();
        if (realmGet$country != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.countryColKey, rowIndex, realmGet$country, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.countryColKey, rowIndex, false);
        }
        String realmGet$city = realmObjectSource.realmGet$city();
        if (realmGet$city != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cityColKey, rowIndex, realmGet$city, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cityColKey, rowIndex, false);
        }
        Table.nativeSetFloat(tableNativePtr, columnInfo.longitudeColKey, rowIndex, realmObjectSource.realmGet$longitude(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.latitudeColKey, rowIndex, realmObjectSource.realmGet$latitude(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.backgroundSyncHoursColKey, rowIndex, realmObjectSource.realmGet$backgroundSyncHours(), false);
        String realmGet$federalState = realmObjectSource.realmGet$federalState();
        if (realmGet$federalState != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.federalStateColKey, rowIndex, realmGet$federalState, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.federalStateColKey, rowIndex, false);
        }
        String realmGet$federalStateList = realmObjectSource.realmGet$federalStateList();
        if (realmGet$federalStateList != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.federalStateListColKey, rowIndex, realmGet$federalStateList, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.federalStateListColKey, rowIndex, false);
        }
        String realmGet$whiteLabelToolbarImageUrl = realmObjectSource.realmGet$whiteLabelToolbarImageUrl();
        if (realmGet$whiteLabelToolbarImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.whiteLabelToolbarImageUrlColKey, rowIndex, realmGet$whiteLabelToolbarImageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.whiteLabelToolbarImageUrlColKey, rowIndex, false);
        }
        String realmGet$whiteLabelToolbarImageDarkModeUrl = realmObjectSource.realmGet$whiteLabelToolbarImageDarkModeUrl();
        if (realmGet$whiteLabelToolbarImageDarkModeUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, rowIndex, realmGet$whiteLabelToolbarImageDarkModeUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemAllowEmailAsUsernameColKey, rowIndex, realmObjectSource.realmGet$uniSystemAllowEmailAsUsername(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemAllowUsernameWithUppercaseCharactersColKey, rowIndex, realmObjectSource.realmGet$uniSystemAllowUsernameWithUppercaseCharacters(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.examRegistrationAvailableColKey, rowIndex, realmObjectSource.realmGet$examRegistrationAvailable(), false);
        String realmGet$uniSystemLoginFormImageUrl = realmObjectSource.realmGet$uniSystemLoginFormImageUrl();
        if (realmGet$uniSystemLoginFormImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginFormImageUrlColKey, rowIndex, realmGet$uniSystemLoginFormImageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemLoginFormImageUrlColKey, rowIndex, false);
        }
        String realmGet$uniSystemLoginFormHint = realmObjectSource.realmGet$uniSystemLoginFormHint();
        if (realmGet$uniSystemLoginFormHint != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginFormHintColKey, rowIndex, realmGet$uniSystemLoginFormHint, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemLoginFormHintColKey, rowIndex, false);
        }
        String realmGet$uniSystemLoginLoadingHint = realmObjectSource.realmGet$uniSystemLoginLoadingHint();
        if (realmGet$uniSystemLoginLoadingHint != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginLoadingHintColKey, rowIndex, realmGet$uniSystemLoginLoadingHint, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemLoginLoadingHintColKey, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.emailServerCredentialUpdateTakesSomeDaysColKey, rowIndex, realmObjectSource.realmGet$emailServerCredentialUpdateTakesSomeDays(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemLoginShowUsernameAndPasswordFieldsColKey, rowIndex, realmObjectSource.realmGet$uniSystemLoginShowUsernameAndPasswordFields(), false);
        String realmGet$selectUniImageUrl = realmObjectSource.realmGet$selectUniImageUrl();
        if (realmGet$selectUniImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.selectUniImageUrlColKey, rowIndex, realmGet$selectUniImageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.selectUniImageUrlColKey, rowIndex, false);
        }
        String realmGet$selectUniImageDarkModeUrl = realmObjectSource.realmGet$selectUniImageDarkModeUrl();
        if (realmGet$selectUniImageDarkModeUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.selectUniImageDarkModeUrlColKey, rowIndex, realmGet$selectUniImageDarkModeUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.selectUniImageDarkModeUrlColKey, rowIndex, false);
        }
        String realmGet$baseUrl = realmObjectSource.realmGet$baseUrl();
        if (realmGet$baseUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.baseUrlColKey, rowIndex, realmGet$baseUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.baseUrlColKey, rowIndex, false);
        }
        String realmGet$webmailUrl = realmObjectSource.realmGet$webmailUrl();
        if (realmGet$webmailUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.webmailUrlColKey, rowIndex, realmGet$webmailUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.webmailUrlColKey, rowIndex, false);
        }
        String realmGet$newsTabName = realmObjectSource.realmGet$newsTabName();
        if (realmGet$newsTabName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.newsTabNameColKey, rowIndex, realmGet$newsTabName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.newsTabNameColKey, rowIndex, false);
        }
        String realmGet$searchKeywords = realmObjectSource.realmGet$searchKeywords();
        if (realmGet$searchKeywords != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.searchKeywordsColKey, rowIndex, realmGet$searchKeywords, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.searchKeywordsColKey, rowIndex, false);
        }

        // The OsList is built even when the source list is null, because an existing row's links
        // may need to be cleared.
        OsList mailAccountDescriptorsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mailAccountDescriptorsColKey);
        RealmList<MailAccountDescriptor> mailAccountDescriptorsList = realmObjectSource.realmGet$mailAccountDescriptors();
        // Equal sizes overwrite in place with setRow: 2 stored links and 2 source elements give
        // setRow at 0 and 1 with no removal.
        if (mailAccountDescriptorsList != null && mailAccountDescriptorsList.size() == mailAccountDescriptorsOsList.size()) {
            // For lists of equal lengths, each element is set directly
            int objectCount = mailAccountDescriptorsList.size();
            for (int i = 0; i < objectCount; i++) {
                MailAccountDescriptor mailAccountDescriptorsItem = mailAccountDescriptorsList.get(i);
                Long cacheItemIndexmailAccountDescriptors = cache.get(mailAccountDescriptorsItem);
                if (cacheItemIndexmailAccountDescriptors == null) {
                    // Elements go through the MailAccountDescriptor insertOrUpdate, so their rows
                    // are updated as well as linked.
                    cacheItemIndexmailAccountDescriptors = com_selnera_studo_db_MailAccountDescriptorRealmProxy.insertOrUpdate(realm, mailAccountDescriptorsItem, cache);
                }
                mailAccountDescriptorsOsList.setRow(i, cacheItemIndexmailAccountDescriptors);
            }
        } else {
            // Different sizes or a null source drop all links first; a null source leaves the list
            // empty.
            mailAccountDescriptorsOsList.removeAll();
            if (mailAccountDescriptorsList != null) {
                for (MailAccountDescriptor mailAccountDescriptorsItem : mailAccountDescriptorsList) {
                    Long cacheItemIndexmailAccountDescriptors = cache.get(mailAccountDescriptorsItem);
                    if (cacheItemIndexmailAccountDescriptors == null) {
                        cacheItemIndexmailAccountDescriptors = com_selnera_studo_db_MailAccountDescriptorRealmProxy.insertOrUpdate(realm, mailAccountDescriptorsItem, cache);
                    }
                    mailAccountDescriptorsOsList.addRow(cacheItemIndexmailAccountDescriptors);
                }
            }
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.authViaMailColKey, rowIndex, realmObjectSource.realmGet$authViaMail(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.authViaMailAlwaysReturnLoginSuccessColKey, rowIndex, realmObjectSource.realmGet$authViaMailAlwaysReturnLoginSuccess(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.calendarEventChangeNotificationsColKey, rowIndex, realmObjectSource.realmGet$calendarEventChangeNotifications(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.oauthColKey, rowIndex, realmObjectSource.realmGet$oauth(), false);
        // Returns the key of the updated or newly created row.
        return rowIndex;
    }

    /**
     * Runs the single insertOrUpdate's steps for a sequence of UniDescriptors, with the table,
     * pointer and column keys looked up once, skipping cached objects and only recording managed
     * objects of this file.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(UniDescriptor.class);
        long tableNativePtr = table.getNativePtr();
        UniDescriptorColumnInfo columnInfo = (UniDescriptorColumnInfo) realm.getSchema().getColumnInfo(UniDescriptor.class);
        long pkColumnKey = columnInfo.uniIdColKey;
        UniDescriptor object = null;
        while (objects.hasNext()) {
            object = (UniDescriptor) objects.next();
            // An object repeated in the iterator is written once; later occurrences are skipped.
            if(cache.containsKey(object)) {
                continue;
            }
            // A managed object of this file is not rewritten, only cached under its own key.
            if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                continue;
            }
            com_selnera_studo_db_UniDescriptorRealmProxyInterface realmObjectSource = (com_selnera_studo_db_UniDescriptorRealmProxyInterface) object;
            String primaryKeyValue = realmObjectSource.realmGet$uniId();
            long rowIndex = Table.NO_MATCH;
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
            }
            // With two unmanaged objects sharing a uniId in one batch, the second finds the row
            // the first created and overwrites it.
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
            }
            cache.put(object, rowIndex);
            String realmGet$source = realmObjectSource.realmGet$source();
            if (realmGet$source != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.sourceColKey, rowIndex, realmGet$source, false);
            } else {
                // An explicit null clears the stale value of a reused row.
                Table.nativeSetNull(tableNativePtr, columnInfo.sourceColKey, rowIndex, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.hiddenColKey, rowIndex, realmObjectSource.realmGet$hidden(), false);
            String realmGet$name = realmObjectSource.realmGet$name();
            if (realmGet$name != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.nameColKey, rowIndex, false);
            }
            String realmGet$shortName = realmObjectSource.realmGet$shortName();
            if (realmGet$shortName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.shortNameColKey, rowIndex, realmGet$shortName, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.shortNameColKey, rowIndex, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.betaColKey, rowIndex, realmObjectSource.realmGet$beta(), false);
            String realmGet$uniSystemName = realmObjectSource.realmGet$uniSystemName();
            if (realmGet$uniSystemName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemNameColKey, rowIndex, realmGet$uniSystemName, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemNameColKey, rowIndex, false);
            }
            String realmGet$uniSystemLoginHint = realmObjectSource.realmGet$uniSystemLoginHint();
            if (realmGet$uniSystemLoginHint != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginHintColKey, rowIndex, realmGet$uniSystemLoginHint, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemLoginHintColKey, rowIndex, false);
            }
            String realmGet$uniSystemUsernameHint = realmObjectSource.realmGet$uniSystemUsernameHint();
            if (realmGet$uniSystemUsernameHint != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemUsernameHintColKey, rowIndex, realmGet$uniSystemUsernameHint, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemUsernameHintColKey, rowIndex, false);
            }
            String realmGet$parserName = realmObjectSource.realmGet$parserName();
            if (realmGet$parserName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.parserNameColKey, rowIndex, realmGet$parserName, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.parserNameColKey, rowIndex, false);
            }
            String realmGet$country = realmObjectSource.realmGet$country();
            if (realmGet$country != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.countryColKey, rowIndex, realmGet$country, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.countryColKey, rowIndex, false);
            }
            String realmGet$city = realmObjectSource.realmGet$city();
            if (realmGet$city != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cityColKey, rowIndex, realmGet$city, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.cityColKey, rowIndex, false);
            }
            Table.nativeSetFloat(tableNativePtr, columnInfo.longitudeColKey, rowIndex, realmObjectSource.realmGet$longitude(), false);
            Table.nativeSetFloat(tableNativePtr, columnInfo.latitudeColKey, rowIndex, realmObjectSource.realmGet$latitude(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.backgroundSyncHoursColKey, rowIndex, realmObjectSource.realmGet$backgroundSyncHours(), false);
            String realmGet$federalState = realmObjectSource.realmGet$federalState();
            if (realmGet$federalState != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.federalStateColKey, rowIndex, realmGet$federalState, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.federalStateColKey, rowIndex, false);
            }
            String realmGet$federalStateList = realmObjectSource.realmGet$federalStateList();
            if (realmGet$federalStateList != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.federalStateListColKey, rowIndex, realmGet$federalStateList, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.federalStateListColKey, rowIndex, false);
            }
            String realmGet$whiteLabelToolbarImageUrl = realmObjectSource.realmGet$whiteLabelToolbarImageUrl();
            if (realmGet$whiteLabelToolbarImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.whiteLabelToolbarImageUrlColKey, rowIndex, realmGet$whiteLabelToolbarImageUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.whiteLabelToolbarImageUrlColKey, rowIndex, false);
            }
            String realmGet$whiteLabelToolbarImageDarkModeUrl = realmObjectSource.realmGet$whiteLabelToolbarImageDarkModeUrl();
            if (realmGet$whiteLabelToolbarImageDarkModeUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, rowIndex, realmGet$whiteLabelToolbarImageDarkModeUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, rowIndex, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemAllowEmailAsUsernameColKey, rowIndex, realmObjectSource.realmGet$uniSystemAllowEmailAsUsername(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemAllowUsernameWithUppercaseCharactersColKey, rowIndex, realmObjectSource.realmGet$uniSystemAllowUsernameWithUppercaseCharacters(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.examRegistrationAvailableColKey, rowIndex, realmObjectSource.realmGet$examRegistrationAvailable(), false);
            String realmGet$uniSystemLoginFormImageUrl = realmObjectSource.realmGet$uniSystemLoginFormImageUrl();
            if (realmGet$uniSystemLoginFormImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginFormImageUrlColKey, rowIndex, realmGet$uniSystemLoginFormImageUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemLoginFormImageUrlColKey, rowIndex, false);
            }
            String realmGet$uniSystemLoginFormHint = realmObjectSource.realmGet$uniSystemLoginFormHint();
            if (realmGet$uniSystemLoginFormHint != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginFormHintColKey, rowIndex, realmGet$uniSystemLoginFormHint, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemLoginFormHintColKey, rowIndex, false);
            }
            String realmGet$uniSystemLoginLoadingHint = realmObjectSource.realmGet$uniSystemLoginLoadingHint();
            if (realmGet$uniSystemLoginLoadingHint != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uniSystemLoginLoadingHintColKey, rowIndex, realmGet$uniSystemLoginLoadingHint, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uniSystemLoginLoadingHintColKey, rowIndex, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.emailServerCredentialUpdateTakesSomeDaysColKey, rowIndex, realmObjectSource.realmGet$emailServerCredentialUpdateTakesSomeDays(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.uniSystemLoginShowUsernameAndPasswordFieldsColKey, rowIndex, realmObjectSource.realmGet$uniSystemLoginShowUsernameAndPasswordFields(), false);
            String realmGet$selectUniImageUrl = realmObjectSource.realmGet$selectUniImageUrl();
            if (realmGet$selectUniImageUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.selectUniImageUrlColKey, rowIndex, realmGet$selectUniImageUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.selectUniImageUrlColKey, rowIndex, false);
            }
            String realmGet$selectUniImageDarkModeUrl = realmObjectSource.realmGet$selectUniImageDarkModeUrl();
            if (realmGet$selectUniImageDarkModeUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.selectUniImageDarkModeUrlColKey, rowIndex, realmGet$selectUniImageDarkModeUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.selectUniImageDarkModeUrlColKey, rowIndex, false);
            }
            String realmGet$baseUrl = realmObjectSource.realmGet$baseUrl();
            if (realmGet$baseUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.baseUrlColKey, rowIndex, realmGet$baseUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.baseUrlColKey, rowIndex, false);
            }
            String realmGet$webmailUrl = realmObjectSource.realmGet$webmailUrl();
            if (realmGet$webmailUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.webmailUrlColKey, rowIndex, realmGet$webmailUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.webmailUrlColKey, rowIndex, false);
            }
            String realmGet$newsTabName = realmObjectSource.realmGet$newsTabName();
            if (realmGet$newsTabName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.newsTabNameColKey, rowIndex, realmGet$newsTabName, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.newsTabNameColKey, rowIndex, false);
            }
            String realmGet$searchKeywords = realmObjectSource.realmGet$searchKeywords();
            if (realmGet$searchKeywords != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.searchKeywordsColKey, rowIndex, realmGet$searchKeywords, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.searchKeywordsColKey, rowIndex, false);
            }

            // Built unconditionally so an existing row's links can be cleared when the source list
            // is null.
            OsList mailAccountDescriptorsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mailAccountDescriptorsColKey);
            RealmList<MailAccountDescriptor> mailAccountDescriptorsList = realmObjectSource.realmGet$mailAccountDescriptors();
            // Equal sizes are updated position by position; otherwise the list is emptied and
            // refilled below.
            if (mailAccountDescriptorsList != null && mailAccountDescriptorsList.size() == mailAccountDescriptorsOsList.size()) {
                // For lists of equal lengths, each element is set directly
                int objectCount = mailAccountDescriptorsList.size();
                for (int i = 0; i < objectCount; i++) {
                    MailAccountDescriptor mailAccountDescriptorsItem = mailAccountDescriptorsList.get(i);
                    Long cacheItemIndexmailAccountDescriptors = cache.get(mailAccountDescriptorsItem);
                    if (cacheItemIndexmailAccountDescriptors == null) {
                        cacheItemIndexmailAccountDescriptors = com_selnera_studo_db_MailAccountDescriptorRealmProxy.insertOrUpdate(realm, mailAccountDescriptorsItem, cache);
                    }
                    mailAccountDescriptorsOsList.setRow(i, cacheItemIndexmailAccountDescriptors);
                }
            } else {
                // A null source leaves the list empty after this removal.
                mailAccountDescriptorsOsList.removeAll();
                if (mailAccountDescriptorsList != null) {
                    for (MailAccountDescriptor mailAccountDescriptorsItem : mailAccountDescriptorsList) {
                        Long cacheItemIndexmailAccountDescriptors = cache.get(mailAccountDescriptorsItem);
                        if (cacheItemIndexmailAccountDescriptors == null) {
                            cacheItemIndexmailAccountDescriptors = com_selnera_studo_db_MailAccountDescriptorRealmProxy.insertOrUpdate(realm, mailAccountDescriptorsItem, cache);
                        }
                        mailAccountDescriptorsOsList.addRow(cacheItemIndexmailAccountDescriptors);
                    }
                }
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.authViaMailColKey, rowIndex, realmObjectSource.realmGet$authViaMail(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.authViaMailAlwaysReturnLoginSuccessColKey, rowIndex, realmObjectSource.realmGet$authViaMailAlwaysReturnLoginSuccess(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.calendarEventChangeNotificationsColKey, rowIndex, realmObjectSource.realmGet$calendarEventChangeNotifications(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.oauthColKey, rowIndex, realmObjectSource.realmGet$oauth(), false);
        }
    }

    /**
     * Wraps an existing row in a proxy. The context is set with acceptDefaultValue false and no
     * excluded fields, so setters called while the object is under construction return without
     * writing and the row's stored values stay as they are.
     */
    static com_selnera_studo_db_UniDescriptorRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The column info comes from the realm's schema for UniDescriptor, the same instance the
        // other static methods use.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(UniDescriptor.class), false, Collections.<String> emptyList());
        io.realm.com_selnera_studo_db_UniDescriptorRealmProxy obj = new io.realm.com_selnera_studo_db_UniDescriptorRealmProxy();
        // Clearing after construction keeps a later proxy creation from picking up this row.
        objectContext.clear();
        return obj;
    }

    /**
     * Overwrites the stored object identified by newObject's uniId with all of newObject's values
     * and returns realmObject, the proxy that copyOrUpdate bound to that row. Values are gathered
     * in an OsObjectBuilder and applied in one step.
     */
    static UniDescriptor update(Realm realm, UniDescriptorColumnInfo columnInfo, UniDescriptor realmObject, UniDescriptor newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(UniDescriptor.class), flags);

        // uniId goes in with the other values; it equals the key of the row that copyOrUpdate
        // found.
        builder.addString(columnInfo.uniIdColKey, newObject.realmGet$uniId());
        builder.addString(columnInfo.sourceColKey, newObject.realmGet$source());
        builder.addBoolean(columnInfo.hiddenColKey, newObject.realmGet$hidden());
        builder.addString(columnInfo.nameColKey, newObject.realmGet$name());
        builder.addString(columnInfo.shortNameColKey, newObject.realmGet$shortName());
        builder.addBoolean(columnInfo.betaColKey, newObject.realmGet$beta());
        builder.addString(columnInfo.uniSystemNameColKey, newObject.realmGet$uniSystemName());
        builder.addString(columnInfo.uniSystemLoginHintColKey, newObject.realmGet$uniSystemLoginHint());
        builder.addString(columnInfo.uniSystemUsernameHintColKey, newObject.realmGet$uniSystemUsernameHint());
        builder.addString(columnInfo.parserNameColKey, newObject.realmGet$parserName());
        builder.addString(columnInfo.countryColKey, newObject.realmGet$country());
        builder.addString(columnInfo.cityColKey, newObject.realmGet$city());
        builder.addFloat(columnInfo.longitudeColKey, newObject.realmGet$longitude());
        builder.addFloat(columnInfo.latitudeColKey, newObject.realmGet$latitude());
        builder.addInteger(columnInfo.backgroundSyncHoursColKey, newObject.realmGet$backgroundSyncHours());
        builder.addString(columnInfo.federalStateColKey, newObject.realmGet$federalState());
        builder.addString(columnInfo.federalStateListColKey, newObject.realmGet$federalStateList());
        builder.addString(columnInfo.whiteLabelToolbarImageUrlColKey, newObject.realmGet$whiteLabelToolbarImageUrl());
        builder.addString(columnInfo.whiteLabelToolbarImageDarkModeUrlColKey, newObject.realmGet$whiteLabelToolbarImageDarkModeUrl());
        builder.addBoolean(columnInfo.uniSystemAllowEmailAsUsernameColKey, newObject.realmGet$uniSystemAllowEmailAsUsername());
        builder.addBoolean(columnInfo.uniSystemAllowUsernameWithUppercaseCharactersColKey, newObject.realmGet$uniSystemAllowUsernameWithUppercaseCharacters());
        builder.addBoolean(columnInfo.examRegistrationAvailableColKey, newObject.realmGet$examRegistrationAvailable());
        builder.addString(columnInfo.uniSystemLoginFormImageUrlColKey, newObject.realmGet$uniSystemLoginFormImageUrl());
        builder.addString(columnInfo.uniSystemLoginFormHintColKey, newObject.realmGet$uniSystemLoginFormHint());
        builder.addString(columnInfo.uniSystemLoginLoadingHintColKey, newObject.realmGet$uniSystemLoginLoadingHint());
        builder.addBoolean(columnInfo.emailServerCredentialUpdateTakesSomeDaysColKey, newObject.realmGet$emailServerCredentialUpdateTakesSomeDays());
        builder.addBoolean(columnInfo.uniSystemLoginShowUsernameAndPasswordFieldsColKey, newObject.realmGet$uniSystemLoginShowUsernameAndPasswordFields());
        builder.addString(columnInfo.selectUniImageUrlColKey, newObject.realmGet$selectUniImageUrl());
        builder.addString(columnInfo.selectUniImageDarkModeUrlColKey, newObject.realmGet$selectUniImageDarkModeUrl());
        builder.addString(columnInfo.baseUrlColKey, newObject.realmGet$baseUrl());
        builder.addString(columnInfo.webmailUrlColKey, newObject.realmGet$webmailUrl());
        builder.addString(columnInfo.newsTabNameColKey, newObject.realmGet$newsTabName());
        builder.addString(columnInfo.searchKeywordsColKey, newObject.realmGet$searchKeywords());

        // List elements have to be managed before the builder can link them, so each is taken from
        // the cache or passed through the MailAccountDescriptor copyOrUpdate.
        RealmList<MailAccountDescriptor> mailAccountDescriptorsRealmList = newObject.realmGet$mailAccountDescriptors();
        if (mailAccountDescriptorsRealmList != null) {
            RealmList<MailAccountDescriptor> mailAccountDescriptorsManagedCopy = new RealmList<MailAccountDescriptor>();
            for (int i = 0; i < mailAccountDescriptorsRealmList.size(); i++) {
                MailAccountDescriptor mailAccountDescriptorsItem = mailAccountDescriptorsRealmList.get(i);
                MailAccountDescriptor cachemailAccountDescriptors = (MailAccountDescriptor) cache.get(mailAccountDescriptorsItem);
                if (cachemailAccountDescriptors != null) {
                    mailAccountDescriptorsManagedCopy.add(cachemailAccountDescriptors);
                } else {
                    // Elements are copied with update true, whatever the state of their own rows.
                    mailAccountDescriptorsManagedCopy.add(com_selnera_studo_db_MailAccountDescriptorRealmProxy.copyOrUpdate(realm, (com_selnera_studo_db_MailAccountDescriptorRealmProxy.MailAccountDescriptorColumnInfo) realm.getSchema().getColumnInfo(MailAccountDescriptor.class), mailAccountDescriptorsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.mailAccountDescriptorsColKey, mailAccountDescriptorsManagedCopy);
        } else {
            // A null source list is written as an empty list, so the stored links are removed.
            builder.addObjectList(columnInfo.mailAccountDescriptorsColKey, new RealmList<MailAccountDescriptor>());
        }

        builder.addBoolean(columnInfo.authViaMailColKey, newObject.realmGet$authViaMail());
        builder.addBoolean(columnInfo.authViaMailAlwaysReturnLoginSuccessColKey, newObject.realmGet$authViaMailAlwaysReturnLoginSuccess());
        builder.addBoolean(columnInfo.calendarEventChangeNotificationsColKey, newObject.realmGet$calendarEventChangeNotifications());
        builder.addBoolean(columnInfo.oauthColKey, newObject.realmGet$oauth());

        // Nothing is written to the row until this call; before it only the builder holds the new
        // values.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    /**
     * Lists every property as "{name:value}" segments inside "UniDescriptor = proxy[...]", e.g.
     * "UniDescriptor = proxy[{uniId:abc},...,{oauth:true}]". An invalid object yields "Invalid
     * object" without reading the row.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("UniDescriptor = proxy[");
        stringBuilder.append("{uniId:").append(realmGet$uniId()).append("},");
        stringBuilder.append("{source:").append(realmGet$source()).append("},");
        stringBuilder.append("{hidden:").append(realmGet$hidden()).append("},");
        stringBuilder.append("{name:").append(realmGet$name()).append("},");
        stringBuilder.append("{shortName:").append(realmGet$shortName()).append("},");
        stringBuilder.append("{beta:").append(realmGet$beta()).append("},");
        stringBuilder.append("{uniSystemName:").append(realmGet$uniSystemName()).append("},");
        stringBuilder.append("{uniSystemLoginHint:").append(realmGet$uniSystemLoginHint()).append("},");
        stringBuilder.append("{uniSystemUsernameHint:").append(realmGet$uniSystemUsernameHint()).append("},");
        stringBuilder.append("{parserName:").append(realmGet$parserName()).append("},");
        stringBuilder.append("{country:").append(realmGet$country()).append("},");
        stringBuilder.append("{city:").append(realmGet$city()).append("},");
        stringBuilder.append("{longitude:").append(realmGet$longitude()).append("},");
        stringBuilder.append("{latitude:").append(realmGet$latitude()).append("},");
        stringBuilder.append("{backgroundSyncHours:").append(realmGet$backgroundSyncHours()).append("},");
        stringBuilder.append("{federalState:").append(realmGet$federalState()).append("},");
        stringBuilder.append("{federalStateList:").append(realmGet$federalStateList()).append("},");
        stringBuilder.append("{whiteLabelToolbarImageUrl:").append(realmGet$whiteLabelToolbarImageUrl()).append("},");
        stringBuilder.append("{whiteLabelToolbarImageDarkModeUrl:").append(realmGet$whiteLabelToolbarImageDarkModeUrl()).append("},");
        stringBuilder.append("{uniSystemAllowEmailAsUsername:").append(realmGet$uniSystemAllowEmailAsUsername()).append("},");
        stringBuilder.append("{uniSystemAllowUsernameWithUppercaseCharacters:").append(realmGet$uniSystemAllowUsernameWithUppercaseCharacters()).append("},");
        stringBuilder.append("{examRegistrationAvailable:").append(realmGet$examRegistrationAvailable()).append("},");
        stringBuilder.append("{uniSystemLoginFormImageUrl:").append(realmGet$uniSystemLoginFormImageUrl()).append("},");
        stringBuilder.append("{uniSystemLoginFormHint:").append(realmGet$uniSystemLoginFormHint()).append("},");
        stringBuilder.append("{uniSystemLoginLoadingHint:").append(realmGet$uniSystemLoginLoadingHint()).append("},");
        stringBuilder.append("{emailServerCredentialUpdateTakesSomeDays:").append(realmGet$emailServerCredentialUpdateTakesSomeDays()).append("},");
        stringBuilder.append("{uniSystemLoginShowUsernameAndPasswordFields:").append(realmGet$uniSystemLoginShowUsernameAndPasswordFields()).append("},");
        stringBuilder.append("{selectUniImageUrl:").append(realmGet$selectUniImageUrl()).append("},");
        stringBuilder.append("{selectUniImageDarkModeUrl:").append(realmGet$selectUniImageDarkModeUrl()).append("},");
        stringBuilder.append("{baseUrl:").append(realmGet$baseUrl()).append("},");
        stringBuilder.append("{webmailUrl:").append(realmGet$webmailUrl()).append("},");
        stringBuilder.append("{newsTabName:").append(realmGet$newsTabName()).append("},");
        stringBuilder.append("{searchKeywords:").append(realmGet$searchKeywords()).append("},");
        // Only the list size is printed, e.g.
        // "{mailAccountDescriptors:RealmList<MailAccountDescriptor>[2]}", so the linked objects
        // are not read.
        stringBuilder.append("{mailAccountDescriptors:RealmList<MailAccountDescriptor>[").append(realmGet$mailAccountDescriptors().size()).append("]},");
        stringBuilder.append("{authViaMail:").append(realmGet$authViaMail()).append("},");
        stringBuilder.append("{authViaMailAlwaysReturnLoginSuccess:").append(realmGet$authViaMailAlwaysReturnLoginSuccess()).append("},");
        stringBuilder.append("{calendarEventChangeNotifications:").append(realmGet$calendarEventChangeNotifications()).append("},");
        // The last segment has no trailing comma before the closing "]".
        stringBuilder.append("{oauth:").append(realmGet$oauth()).append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Two proxies are equal when they are of the same class and refer to the same object key in
     * the same table of the same Realm file, seen with the same frozen state and at the same
     * version.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a plain UniDescriptor is never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        com_selnera_studo_db_UniDescriptorRealmProxy aUniDescriptor = (com_selnera_studo_db_UniDescriptorRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aUniDescriptor.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        // Null-safe path comparison: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // A frozen view and a live view of the same row are not equal.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Views of the same row taken at different versions are not equal, even when the object
        // key matches.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aUniDescriptor.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With realm, version and table matching, the object keys decide.
        return proxyState.getRow$realm().getObjectKey() == aUniDescriptor.proxyState.getRow$realm().getObjectKey();
    }

    /**
     * Combines path, table name and object key with the usual multiplier 31. Frozen state and
     * version are left out, which still gives equal objects equal hashes, since equals requires
     * the same path, table and key.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long objKey = proxyState.getRow$realm().getObjectKey();

        // With a null path and table name and object key 5 the steps give 17, 527, 16337 and
        // finally 16337 * 31 + 5 = 506452.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR folds the high 32 bits into the low ones: key 2^32 + 3 becomes (2^32 + 3) ^ 1 = 2^32
        // + 2, and the int cast keeps 2.
        result = 31 * result + (int) (objKey ^ (objKey >>> 32));
        return result;
    }
}
