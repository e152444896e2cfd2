// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// the fields of one class of the store; changing them changes the stored records. A class that has
// a model class already has the model's fields, so adding one of them keeps its values.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class RealmObjectSchema {
    private final Store store;
    private final Store.Table table;

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    RealmObjectSchema(Store store, Store.Table table) {
        this.store = store;
        this.table = table;
    }

    public String getClassName() {
        return table.name;
    }

    private List<Object> rows() {
        synchronized (store) {
            return new ArrayList<>(table.rows);
        }
    }

    private Store.Column column(String fieldName) {
        Store.Column c = table.columns.get(fieldName);
        if (c == null) throw new IllegalArgumentException("Field name doesn't exist on object '" + table.name + "': " + fieldName);
        return c;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // A field name that already exists returns the schema unchanged, unlike Realm, which
        // throws IllegalArgumentException for a name the class already has.
        if (table.columns.containsKey(fieldName)) return this;
        List<FieldAttribute> attrs = Arrays.asList(attributes);
        boolean primaryKey = attrs.contains(FieldAttribute.PRIMARY_KEY);
        boolean required = fieldType.isPrimitive() || attrs.contains(FieldAttribute.REQUIRED) || (primaryKey && fieldType != String.class);
        table.columns.put(fieldName, new Store.Column(fieldType, null, false, required));
        for (Object row : rows()) if (Store.get(row, fieldName) == null) Store.set(row, fieldName, Store.defaultValue(fieldType, required));
        if (primaryKey) addPrimaryKey(fieldName);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        // As in addField, an existing name is silently kept here, where Realm throws
        // IllegalArgumentException.
        if (table.columns.containsKey(fieldName)) return this;
        table.columns.put(fieldName, new Store.Column(RealmList.class, objectSchema.getClassName(), true, false));
        for (Object row : rows()) {
            if (Store.get(row, fieldName) == null) {
                RealmList<Object> list = new RealmList<>();
                list.store = store;
                Store.set(row, fieldName, list);
            }
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        column(fieldName);
        table.columns.remove(fieldName);
        if (fieldName.equals(table.primaryKey)) {
            table.primaryKey = null;
            table.reindex();
        }
        for (Object row : rows()) {
            if (row instanceof Store.Row) ((Store.Row) row).remove(fieldName);
            else if (((RealmObject) row).extras != null) ((RealmObject) row).extras.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        Store.Column c = column(currentFieldName);
        if (table.columns.containsKey(newFieldName)) throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + newFieldName);
        table.columns.remove(currentFieldName);
        table.columns.put(newFieldName, c);
        for (Object row : rows()) {
            Store.set(row, newFieldName, Store.get(row, currentFieldName));
            if (row instanceof Store.Row) ((Store.Row) row).remove(currentFieldName);
            else if (((RealmObject) row).extras != null) ((RealmObject) row).extras.remove(currentFieldName);
        }
        if (currentFieldName.equals(table.primaryKey)) table.primaryKey = newFieldName;
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        column(fieldName);
        if (table.primaryKey != null && !table.primaryKey.equals(fieldName)) throw new IllegalStateException(table.name + " already has a primary key: " + table.primaryKey);
        table.primaryKey = fieldName;
        table.reindex();
        if (table.byKey.size() != table.rows.size()) throw new IllegalArgumentException("Field \"" + fieldName + "\" cannot be a primary key, it already contains duplicate values");
        return this;
    }

    public Set<String> getFieldNames() {
        return new java.util.LinkedHashSet<>(table.columns.keySet());
    }

    public RealmFieldType getFieldType(String fieldName) {
        Store.Column c = column(fieldName);
        if (c.list) return RealmFieldType.LIST;
        if (c.isLink()) return RealmFieldType.OBJECT;
        Class<?> t = c.type;
        if (t == String.class) return RealmFieldType.STRING;
        if (t == boolean.class || t == Boolean.class) return RealmFieldType.BOOLEAN;
        if (t == double.class || t == Double.class) return RealmFieldType.DOUBLE;
        if (t == float.class || t == Float.class) return RealmFieldType.FLOAT;
        if (t == java.util.Date.class) return RealmFieldType.DATE;
        if (t == byte[].class) return RealmFieldType.BINARY;
        return RealmFieldType.INTEGER;
    }

    public boolean isRequired(String fieldName) {
        return column(fieldName).required;
    }

    /** Required fields hold no null: stored nulls become the type's default value. */
    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        Store.Column c = column(fieldName);
        if (c.isLink()) throw new IllegalArgumentException("Field '" + fieldName + "' of a link type cannot be required.");
        if (c.required == required) throw new IllegalStateException("Field '" + fieldName + "' is already " + (required ? "required" : "nullable") + ".");
        if (c.type.isPrimitive() && !required) throw new IllegalArgumentException("Field '" + fieldName + "' of a primitive type cannot be nullable.");
        c.required = required;
        if (required) for (Object row : rows()) if (Store.get(row, fieldName) == null) Store.set(row, fieldName, Store.defaultValue(c.type, true));
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Object row : rows()) function.apply(new DynamicRealmObject(row));
        return this;
    }
}
