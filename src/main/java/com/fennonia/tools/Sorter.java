/*
 * Sorts a Vector or an Object array by comparing either the elements themselves or a key taken
 * from each one: an entry at a fixed position inside an element that is itself a Vector or array,
 * a public field, or the result of a public method. Callers set the key and direction through the
 * setters, then call sort. Sort looks only at the first element to find the key's Java type and
 * stores the reflected Field or Method. sortAlgorithm then calls compare on pairs, and compare
 * reads both keys through the matching retrieve method and decides whether to swap. Setup failures
 * return the input unsorted, while a failure on one pair only leaves that pair in place.
 */
package com.fennonia.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Holds both its configuration and the per-call reflection results in instance fields, and each
 * sort call overwrites fld, mtd, typ and dataType, so one instance must not sort two collections
 * at the same time.
 */
public class Sorter {

    /**
     * Sort directions. The compare methods test only for UP, so any other value, DOWN included,
     * gives descending order.
     */
    public final static int UP = 0;
    public final static int DOWN = 1;
    /**
     * Key modes stored in key: the element itself, the entry at index inside a Vector or Object[]
     * element, the public field fieldName, or the public method methodName called with args.
     */
    public final static int DIRECT = 0;
    public final static int BY_INDEX = 1;
    public final static int BY_FIELD = 2;
    public final static int BY_METHOD = 3;
    /**
     * Codes that sort stores in dataType to choose which retrieve and compare pair handles the
     * keys. DATE_BY_STRING means a String key parsed with df.
     */
    public final static int CHAR = 0;
    public final static int BYTE = 1;
    public final static int SHORT = 2;
    public final static int INT = 3;
    public final static int LONG = 4;
    public final static int FLOAT = 5;
    public final static int DOUBLE = 6;
    public final static int STRING = 7;
    public final static int DATE = 8;
    public final static int DATE_BY_STRING = 9;
    /**
     * Values of Class.getName() matched against the key type. Primitive names come from a field's
     * type or a method's return type, and wrapper names come from getClass() on a boxed element,
     * so an int field and an Integer element both map to INT.
     */
    public final static String NAME_INT = "int";
    public final static String NAME_CHAR = "char";
    public final static String NAME_BYTE = "byte";
    public final static String NAME_SHORT = "short";
    public final static String NAME_LONG = "long";
    public final static String NAME_FLOAT = "float";
    public final static String NAME_DOUBLE = "double";
    public final static String NAME_STRING = "java.lang.String";
    public final static String NAME_DATE = "java.util.Date";
    public final static String NAME_OBJ_INT = "java.lang.Integer";
    public final static String NAME_OBJ_CHAR = "java.lang.Character";
    public final static String NAME_OBJ_BYTE = "java.lang.Byte";
    public final static String NAME_OBJ_SHORT = "java.lang.Short";
    public final static String NAME_OBJ_LONG = "java.lang.Long";
    public final static String NAME_OBJ_FLOAT = "java.lang.Float";
    public final static String NAME_OBJ_DOUBLE = "java.lang.Double";

    protected int direction;
    protected int key;
    /**
     * Position read from each Vector or array element in BY_INDEX mode. It is not range checked;
     * an out-of-range value makes the first-element lookup throw, so sort returns the input as is.
     */
    protected int index;
    protected String fieldName;
    protected String methodName;
    /**
     * Passed on every invocation of the key method; null asks for a method with no parameters.
     */
    protected Object[] args;
    /**
     * Class of the first element. fld and mtd are looked up on it and then applied to every
     * element, so an element without that member fails its comparisons and is not swapped.
     */
    protected Class cls;
    protected Field fld;
    protected Method mtd;
    /**
     * Declared key type, found from the first element only.
     */
    protected Class typ;
    /**
     * When non-null, String keys are parsed into dates with this format instead of being compared
     * as text.
     */
    protected DateFormat df;
    protected int dataType;
    protected boolean caseSensitive;

    /**
     * Defaults: ascending order, elements compared directly, and strings compared ignoring case.
     */
    public Sorter() {
        direction = UP;
        key = DIRECT;
        caseSensitive = false;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Each plain setKey clears df so that String keys go back to text comparison; the
     * setKeyWithFormat variants set df instead.
     */
    public void setKey(int index) {
        key = BY_INDEX;
        this.index = index;
        df = null;
    }

    public void setKey(String fieldName) {
        key = BY_FIELD;
        this.fieldName = fieldName;
        df = null;
    }

    /**
     * sort calls getClass() on each entry of args to build the lookup signature, so a null entry
     * makes sort return the input unsorted.
     */
    public void setKey(String methodName, Object[] args) {
        key = BY_METHOD;
        this.methodName = methodName;
        this.args = args;
        df = null;
    }

    /**
     * df only has an effect when the key's type is String; for any other key type it is ignored.
     */
    public void setKeyWithFormat(int index, DateFormat df) {
        this.df = df;
        key = BY_INDEX;
        this.index = index;
    }

    public void setKeyWithFormat(String fieldName, DateFormat df) {
        this.df = df;
        key = BY_FIELD;
        this.fieldName = fieldName;
    }

    public void setKeyWithFormat(String methodName, Object[] args, DateFormat df) {
        this.df = df;
        key = BY_METHOD;
        this.methodName = methodName;
        this.args = args;
    }

    /**
     * Copies the elements into an array, sorts that array and builds a new Vector from it, so the
     * Vector passed in keeps its order. Null or empty input is returned as the same reference.
     */
    public Vector sort(Vector v) {

        Vector sortedVector;
        Object[] sorted;
        Object[] obj;

        if (v == null || v.size() == 0) {
            return v;
        }

        sorted = new Object[v.size()];
        for (int i = 0; i < v.size(); i++) {
            sorted[i] = v.elementAt(i);
        }
        obj = sort(sorted);
        if (obj == null) {
            return v;
        }

        // A new Vector is returned even when no element moved.
        sortedVector = new Vector();
        for (int i = 0; i < obj.length; i++) {
            sortedVector.addElement(obj[i]);
        }
        return sortedVector;
    }

    /**
     * Sorts the given array in place and returns the same reference. The key type comes from
     * obj[0] alone, so a null first element, a missing field or method, or an out-of-range index
     * throws inside the try, and the array comes back untouched.
     */
    public Object[] sort(Object[] obj) {

        if (obj == null || obj.length == 0) {
            return obj;
        }

        try {
            switch (key) {

                case DIRECT:
                    // The runtime class is used here, so an Integer element gives the name
                    // java.lang.Integer, which maps to INT.
                    typ = obj[0].getClass();
                    break;
                case BY_INDEX:
                    // Only Vector and Object[] elements carry an indexed key; the runtime class of
                    // the entry at index gives the type.
                    if (obj[0] instanceof Vector) {
                        typ = ((Vector) obj[0]).elementAt(index).getClass();
                    } else if (obj[0] instanceof Object[]) {
                        typ = ((Object[]) obj[0])[index].getClass();
                    }
                    break;
                case BY_FIELD:
                    cls = obj[0].getClass();
                    // getField finds public fields, inherited ones included. A missing field
                    // throws NoSuchFieldException, which is caught below.
                    fld = cls.getField(fieldName);
                    typ = fld.getType();
                    break;
                case BY_METHOD:
                    cls = obj[0].getClass();
                    Class[] argTypes;    // argument types to fetch method
                    if (args != null) {
                        argTypes = new Class[args.length];
                        for (int i = 0; i < args.length; i++) {
                            argTypes[i] = args[i].getClass();
                        }
                    } else {
                        argTypes = null;
                    }
                    // getMethod finds public methods only. The declared return type is used, so a
                    // method returning int yields the name int.
                    mtd = cls.getMethod(methodName, argTypes);
                    typ = mtd.getReturnType();
                    break;
            }
            // No key type was found, as for a BY_INDEX element that is neither a Vector nor an
            // Object[] on a new instance, so the array is returned as is.
            if (typ == null) {
                return obj;
            }
            // Types are matched by exact class name. A String key becomes DATE_BY_STRING only when
            // df was set by a setKeyWithFormat call.
            if (typ.getName().equals(NAME_DATE)) {
                dataType = DATE;
            } else if (typ.getName().equals(NAME_STRING)) {
                if (df == null) {
                    dataType = STRING;
                } else {
                    dataType = DATE_BY_STRING;
                }
            } else if (typ.getName().equals(NAME_INT) || typ.getName().equals(NAME_OBJ_INT)) {
                dataType = INT;
            } else if (typ.getName().equals(NAME_CHAR) || typ.getName().equals(NAME_OBJ_CHAR)) {
                dataType = CHAR;
            } else if (typ.getName().equals(NAME_BYTE) || typ.getName().equals(NAME_OBJ_BYTE)) {
                dataType = BYTE;
            } else if (typ.getName().equals(NAME_SHORT) || typ.getName().equals(NAME_OBJ_SHORT)) {
                dataType = SHORT;
            } else if (typ.getName().equals(NAME_LONG) || typ.getName().equals(NAME_OBJ_LONG)) {
                dataType = LONG;
            } else if (typ.getName().equals(NAME_FLOAT) || typ.getName().equals(NAME_OBJ_FLOAT)) {
                dataType = FLOAT;
            } else if (typ.getName().equals(NAME_DOUBLE) || typ.getName().equals(NAME_OBJ_DOUBLE)) {
                dataType = DOUBLE;
            }
        } catch (Exception e) {
            return obj;
        }

        return sortAlgorithm(obj);
    }

    /**
     * Exchange sort. For each position i it compares obj[i] with every later obj[j] and swaps when
     * compare says obj[i] belongs after it, so after pass i the smallest remaining key (for UP)
     * sits at i. Trace UP on 3,1,2: at i=0, 3 and 1 swap, giving 1,3,2, and 1 against 2 stays; at
     * i=1, 3 and 2 swap, giving 1,2,3. It takes about n*n/2 comparisons. Equal keys can change
     * order: 2a,2b,1 ends as 1,2b,2a.
     */
    private Object[] sortAlgorithm(Object[] obj) {

        Object tempObj;

        for (int i = 0; i < obj.length - 1; i++) {
            for (int j = i + 1; j < obj.length; j++) {
                if (compare(obj[i], obj[j])) {
                    tempObj = obj[i];
                    obj[i] = obj[j];
                    obj[j] = tempObj;
                }
            }
        }
        return obj;
    }

    /**
     * Returns true when obj1 should be placed after obj2 in the current direction, which means
     * swap. Any exception while reading or comparing either key, such as a null key, a wrong cast
     * or an unparseable date, leaves retValue false, so that pair is simply not swapped.
     */
    private boolean compare(Object obj1, Object obj2) {

        boolean retValue = false;

        try {

            switch (dataType) {

                case CHAR:
                    retValue = compareChar(retrieveChar(obj1), retrieveChar(obj2));
                    break;
                case BYTE:
                    retValue = compareByte(retrieveByte(obj1), retrieveByte(obj2));
                    break;
                case SHORT:
                    retValue = compareShort(retrieveShort(obj1), retrieveShort(obj2));
                    break;
                case INT:
                    retValue = compareInt(retrieveInt(obj1), retrieveInt(obj2));
                    break;
                case LONG:
                    retValue = compareLong(retrieveLong(obj1), retrieveLong(obj2));
                    break;
                case FLOAT:
                    retValue = compareFloat(retrieveFloat(obj1), retrieveFloat(obj2));
                    break;
                case DOUBLE:
                    retValue = compareDouble(retrieveDouble(obj1), retrieveDouble(obj2));
                    break;
                case STRING:
                    retValue = compareString(retrieveString(obj1), retrieveString(obj2));
                    break;
                case DATE:
                    retValue = compareDate(retrieveDate(obj1), retrieveDate(obj2));
                    break;
                case DATE_BY_STRING:
                    retValue = compareDate(parseDate(obj1), parseDate(obj2));
                    break;
            }
        } catch (Exception e) { // when retrieval operations fail
        }

        return retValue;
    }

    /**
     * Reads one element's key as a char using the same key mode sort used: the element itself, its
     * entry at index, field fld, or method mtd with args. A null key or a key of another type
     * throws on the cast or unboxing, and compare catches it.
     */
    private char retrieveChar(Object obj) throws Exception {

        char value = 0;

        switch (key) {

            case DIRECT:
                value = ((Character) obj).charValue();
                break;

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = ((Character) ((Vector) obj).elementAt(index)).charValue();
                } else if (obj instanceof Object[]) {
                    value = ((Character) ((Object[]) obj)[index]).charValue();
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = ((Character) fld.get(obj)).charValue();
                break;

            case BY_METHOD:
                value = ((Character) mtd.invoke(obj, args)).charValue();
                break;
        }
        return value;
    }

    /**
     * Same pattern as retrieveChar. fld.get and mtd.invoke box a primitive int as Integer, so the
     * cast holds for both int and Integer keys.
     */
    private int retrieveInt(Object obj) throws Exception {

        int value = 0;

        switch (key) {

            case DIRECT:
                value = ((Integer) obj).intValue();
                break;

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = ((Integer) ((Vector) obj).elementAt(index)).intValue();
                } else if (obj instanceof Object[]) {
                    value = ((Integer) ((Object[]) obj)[index]).intValue();
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = ((Integer) fld.get(obj)).intValue();
                break;

            case BY_METHOD:
                value = ((Integer) mtd.invoke(obj, args)).intValue();
                break;
        }
        return value;
    }

    /**
     * Same pattern for short keys; a primitive short field or return value arrives boxed as Short.
     */
    private short retrieveShort(Object obj) throws Exception {

        short value = 0;

        switch (key) {

            case DIRECT:
                value = ((Short) obj).shortValue();
                break;

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = ((Short) ((Vector) obj).elementAt(index)).shortValue();
                } else if (obj instanceof Object[]) {
                    value = ((Short) ((Object[]) obj)[index]).shortValue();
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = ((Short) fld.get(obj)).shortValue();
                break;

            case BY_METHOD:
                value = ((Short) mtd.invoke(obj, args)).shortValue();
                break;
        }
        return value;
    }

    /**
     * Same pattern for long keys; a primitive long arrives boxed as Long.
     */
    private long retrieveLong(Object obj) throws Exception {

        long value = 0;

        switch (key) {

            case DIRECT:
                value = ((Long) obj).longValue();
                break;

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = ((Long) ((Vector) obj).elementAt(index)).longValue();
                } else if (obj instanceof Object[]) {
                    value = ((Long) ((Object[]) obj)[index]).longValue();
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = ((Long) fld.get(obj)).longValue();
                break;

            case BY_METHOD:
                value = ((Long) mtd.invoke(obj, args)).longValue();
                break;
        }
        return value;
    }

    /**
     * Same pattern for byte keys; a primitive byte arrives boxed as Byte.
     */
    private byte retrieveByte(Object obj) throws Exception {

        byte value = 0;

        switch (key) {

            case DIRECT:
                value = ((Byte) obj).byteValue();
                break;

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = ((Byte) ((Vector) obj).elementAt(index)).byteValue();
                } else if (obj instanceof Object[]) {
                    value = ((Byte) ((Object[]) obj)[index]).byteValue();
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = ((Byte) fld.get(obj)).byteValue();
                break;

            case BY_METHOD:
                value = ((Byte) mtd.invoke(obj, args)).byteValue();
                break;
        }
        return value;
    }

    /**
     * Same pattern for float keys; a primitive float arrives boxed as Float.
     */
    private float retrieveFloat(Object obj) throws Exception {

        float value = 0;

        switch (key) {

            case DIRECT:
                value = ((Float) obj).floatValue();
                break;

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = ((Float) ((Vector) obj).elementAt(index)).floatValue();
                } else if (obj instanceof Object[]) {
                    value = ((Float) ((Object[]) obj)[index]).floatValue();
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = ((Float) fld.get(obj)).floatValue();
                break;

            case BY_METHOD:
                value = ((Float) mtd.invoke(obj, args)).floatValue();
                break;
        }
        return value;
    }

    /**
     * Same pattern for double keys; a primitive double arrives boxed as Double.
     */
    private double retrieveDouble(Object obj) throws Exception {

        double value = 0;

        switch (key) {

            case DIRECT:
                value = ((Double) obj).doubleValue();
                break;

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = ((Double) ((Vector) obj).elementAt(index)).doubleValue();
                } else if (obj instanceof Object[]) {
                    value = ((Double) ((Object[]) obj)[index]).doubleValue();
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = ((Double) fld.get(obj)).doubleValue();
                break;

            case BY_METHOD:
                value = ((Double) mtd.invoke(obj, args)).doubleValue();
                break;
        }
        return value;
    }

    /**
     * Nothing is unboxed here, so a null key comes back as null and fails only later, in
     * compareString.
     */
    private String retrieveString(Object obj) throws Exception {

        String value = null;

        switch (key) {

            case DIRECT:
                value = (String) obj;
                break;

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = (String) ((Vector) obj).elementAt(index);
                } else if (obj instanceof Object[]) {
                    value = (String) ((Object[]) obj)[index];
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = (String) fld.get(obj);
                break;

            case BY_METHOD:
                value = (String) mtd.invoke(obj, args);
                break;
        }
        return value;
    }

    /**
     * A null Date key is returned as null, and compareDate then throws when it calls after on it,
     * so compare treats that pair as no swap.
     */
    private Date retrieveDate(Object obj) throws Exception {

        Date value = null;

        switch (key) {

            case DIRECT:
                value = (Date) obj;
                break;

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = (Date) ((Vector) obj).elementAt(index);
                } else if (obj instanceof Object[]) {
                    value = (Date) ((Object[]) obj)[index];
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = (Date) fld.get(obj);
                break;

            case BY_METHOD:
                value = (Date) mtd.invoke(obj, args);
                break;
        }
        return value;
    }

    /**
     * Reads a String key in the same way as retrieveString and converts it into a Date with df. df
     * is non-null here because sort chooses DATE_BY_STRING only when df was set.
     */
    private Date parseDate(Object obj) throws Exception {

        String value = null;

        switch (key) {

            case DIRECT:
                String tmp = (String) obj;
                // falls through

            case BY_INDEX:
                if (obj instanceof Vector) {
                    value = (String) ((Vector) obj).elementAt(index);
                } else if (obj instanceof Object[]) {
                    value = (String) ((Object[]) obj)[index];
                } else {
                    throw new Exception(); // data type is not supported
                }
                break;

            case BY_FIELD:
                value = (String) fld.get(obj);
                break;

            case BY_METHOD:
                value = (String) mtd.invoke(obj, args);
                break;
        }
        // An unparseable string throws ParseException, and compare catches it, so that pair is not
        // swapped.
        return df.parse(value);
    }

    /**
     * Returns true when val1 belongs after val2: the larger value for UP, the smaller for DOWN.
     * Equal values return false in both directions, so ties never swap.
     */
    private boolean compareInt(int val1, int val2) {
        if (direction == UP) {
            if (val1 > val2) {
                return true;
            } else {
                return false;
            }
        } else {    // DOWN
            if (val1 < val2) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same rule as compareInt, applied to long values.
     */
    private boolean compareLong(long val1, long val2) {
        if (direction == UP) {
            if (val1 > val2) {
                return true;
            } else {
                return false;
            }
        } else {    // DOWN
            if (val1 < val2) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same rule as compareInt; the shorts are widened to int before comparing.
     */
    private boolean compareShort(short val1, short val2) {
        if (direction == UP) {
            if (val1 > val2) {
                return true;
            } else {
                return false;
            }
        } else {    // DOWN
            if (val1 < val2) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same rule as compareInt; the bytes are widened to int, so signed order applies and -1 sorts
     * before 1 ascending.
     */
    private boolean compareByte(byte val1, byte val2) {
        if (direction == UP) {
            if (val1 > val2) {
                return true;
            } else {
                return false;
            }
        } else {    // DOWN
            if (val1 < val2) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Chars compare by UTF-16 code unit, so 'Z' (90) sorts before 'a' (97) ascending.
     */
    private boolean compareChar(char val1, char val2) {
        if (direction == UP) {
            if (val1 > val2) {
                return true;
            } else {
                return false;
            }
        } else {    // DOWN
            if (val1 < val2) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A NaN makes both > and < false, so a NaN key never causes a swap in either direction.
     */
    private boolean compareFloat(float val1, float val2) {
        if (direction == UP) {
            if (val1 > val2) {
                return true;
            } else {
                return false;
            }
        } else {    // DOWN
            if (val1 < val2) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same rule as compareFloat for double values, NaN included.
     */
    private boolean compareDouble(double val1, double val2) {
        if (direction == UP) {
            if (val1 > val2) {
                return true;
            } else {
                return false;
            }
        } else {    // DOWN
            if (val1 < val2) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * after is strict, so equal instants return false. DOWN swaps the arguments instead of
     * negating the result, which keeps ties unswapped.
     */
    private boolean compareDate(Date val1, Date val2) {
        if (direction == UP) {
            return val1.after(val2);
        } else {    // DOWN
            return val2.after(val1);
        }
    }

    /**
     * With caseSensitive false, both strings are lowercased before compareTo. For UP, "a" against
     * "B" becomes "a" against "b", which is negative, so there is no swap. Case-sensitively, "a"
     * (97) against "B" (66) is positive, so they swap and "B" comes first.
     */
    private boolean compareString(String val1, String val2) {
        if (caseSensitive) {
            if (direction == UP) {
                if (val1.compareTo(val2) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {    // DOWN
                if (val1.compareTo(val2) < 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            // toLowerCase uses the default locale, so the ignore-case order can vary with the
            // platform locale.
            if (direction == UP) {
                if (val1.toLowerCase().compareTo(val2.toLowerCase()) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {    // DOWN
                if (val1.toLowerCase().compareTo(val2.toLowerCase()) < 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
