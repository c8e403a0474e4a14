/*
 * Maps element objects to and from a DOM tree by reflection: getElement turns an object and its
 * children into elements, and create builds objects back from an Element. The tag name is the
 * simple class name, so an ITEM object is written as <ITEM> and read back as ITEM in this package.
 * Children live in the objects array, which add, insert, insertAfter and remove rebuild through a
 * Vector copy on every change. The parent link lets all nodes of one tree write into the single
 * document the root creates, so getElement has to start at the root.
 */
package com.fennonia.jpget.xml;

import org.apache.crimson.tree.XmlDocument;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Base class of the XML element classes; public fields become attributes, child objects become child elements.
public class ElementData
        implements Serializable
{
    protected static final boolean XHEAD = false;
    /**
     * Set by add, insert and insertAfter; getElement takes the document from it, and remove leaves
     * it as is.
     */
    protected ElementData parent;
    /**
     * Children in document order; null until the first add. A new array replaces it on each
     * change, so an array obtained earlier from getObjects does not follow later edits.
     */
    protected Object[] objects;
    /**
     * Text of the element; null or empty means no text node is written.
     */
    protected String contentData;
    /**
     * Package of the runtime class, used by getObject and getObjectList to form full class names.
     */
    protected String pkgname;
    /**
     * Document of the last getElement call; null before it.
     */
    protected Document doc;

    protected ElementData()
    {
        this.pkgname = "";
        // For com.fennonia.jpget.xml.TITLE this sets pkgname to com.fennonia.jpget.xml; a class in
        // the default package keeps the empty string.
        String className = this.getClass().getName();
        int index = className.lastIndexOf('.');
        if (index != -1)
        {
            this.pkgname = className.substring(0, index);
        }
    }

    protected ElementData(String content)
    {
        this();
        this.setContentData(content);
    }

    public void setParent(ElementData elementData)
    {
        this.parent = elementData;
    }

    public ElementData getParent()
    {
        return this.parent;
    }

    public Document getDocument()
    {
        return this.doc;
    }

    private Vector getVector()
    {
        Vector<Object> vector = new Vector<Object>();
        if (this.objects != null)
        {
            for (int i = 0; i < this.objects.length; ++i)
            {
                vector.addElement(this.objects[i]);
            }
            return vector;
        }
        return vector;
    }

    /**
     * A null vector leaves objects unchanged; otherwise the array is replaced, not filled in
     * place.
     */
    private void setVector(Vector vector)
    {
        if (vector != null)
        {
            this.objects = new Object[vector.size()];
            for (int i = 0; i < vector.size(); ++i)
            {
                this.objects[i] = vector.elementAt(i);
            }
        }
    }

    /**
     * Matches a public field named id in any letter case and returns its value as text. Returns
     * null when no such field exists or the field holds null. For an IMAGE whose ID is img1 the
     * result is img1.
     */
    public String getID() throws Exception
    {
        String id = null;
        Class clazz = this.getClass();
        Field[] fieldArray = clazz.getFields();
        if (fieldArray != null && fieldArray.length > 0)
        {
            for (int i = 0; i < fieldArray.length; ++i)
            {
                if (!fieldArray[i].getName().equalsIgnoreCase("id")) continue;
                Object object = fieldArray[i].get(this);
                String value = String.valueOf(object);
                if (value.equals("null")) break;
                id = value;
                break;
            }
        }
        return id;
    }

    public Element getElement() throws Exception
    {
        // Only a parentless node makes a new document; a child reuses its parent's, which the
        // parent's own getElement set just before recursing here.
        if (this.parent == null)
        {
            this.doc = new XmlDocument();
        } else
        {
            this.doc = this.parent.getDocument();
        }
        Class clazz = this.getClass();
        String className = clazz.getName();
        int index = className.lastIndexOf('.');
        String tagName = className;
        if (index != -1)
        {
            tagName = className.substring(index + 1);
        }
        Element element = this.doc.createElement(tagName);
        // The text node is appended before any child element.
        if (this.hasContent())
        {
            element.appendChild(this.doc.createTextNode(this.getContentData()));
        }
        Field[] fieldArray = clazz.getFields();
        if (fieldArray != null && fieldArray.length > 0)
        {
            for (int i = 0; i < fieldArray.length; ++i)
            {
                // The exact PUBLIC check skips public static or final fields, so only plain public
                // instance fields become attributes.
                if (fieldArray[i].getModifiers() != Modifier.PUBLIC) continue;
                String name = fieldArray[i].getName();
                if (name.equals("serialVersionUID")) continue;
                Object object = fieldArray[i].get(this);
                String value = String.valueOf(object);
                // Fields holding null or an empty string produce no attribute.
                if (value == null || value.equals("") || value.equals("null")) continue;
                element.setAttribute(name, value);
            }
        }
        if (this.hasChild())
        {
            Vector vector = this.getObjectList();
            for (int i = 0; i < vector.size(); ++i)
            {
                ElementData elementData = (ElementData) vector.elementAt(i);
                element.appendChild(elementData.getElement());
            }
        }
        return element;
    }

    /**
     * Applies the same field filter as getElement and returns name=value pairs, e.g. ID=img1 for
     * an IMAGE whose ID is img1. An object with no set field gives an empty array.
     */
    public String[] getFields() throws Exception
    {
        Class clazz = this.getClass();
        Field[] fieldArray = clazz.getFields();
        Vector<String> vector = new Vector<String>();
        if (fieldArray != null && fieldArray.length > 0)
        {
            for (int i = 0; i < fieldArray.length; ++i)
            {
                String value;
                String name;
                if (fieldArray[i].getModifiers() != Modifier.PUBLIC || (name = fieldArray[i].getName()).equals("serialVersionUID") || (value = String.valueOf(fieldArray[i].get(this))) == null || value.equals("") || value.equals("null")) continue;
                vector.addElement(name + "=" + value);
            }
        }
        String[] stringArray = new String[vector.size()];
        for (int i = 0; i < vector.size(); ++i)
        {
            stringArray[i] = (String) vector.elementAt(i);
        }
        return stringArray;
    }

    public Object[] getObjects()
    {
        return this.objects;
    }

    public void setObjects(Object[] objectArray)
    {
        this.objects = objectArray;
    }

    /**
     * Returns null, not an empty array, when there are no children; a child that is not an
     * ElementData makes the cast throw ClassCastException.
     */
    public ElementData[] getElementDataList()
    {
        if (this.objects == null)
        {
            return null;
        }
        ElementData[] elementDataArray = new ElementData[this.objects.length];
        for (int i = 0; i < this.objects.length; ++i)
        {
            elementDataArray[i] = (ElementData) this.objects[i];
        }
        return elementDataArray;
    }

    /**
     * Loads the class named by ElementData's package plus the tag, so <ITEM> loads
     * com.fennonia.jpget.xml.ITEM, which needs a public no-argument constructor. Each attribute
     * must name a public String field of that class, or getField throws NoSuchFieldException.
     * Child elements are built recursively and added in document order, which also sets their
     * parent.
     */
    public static ElementData create(Element element) throws Exception
    {
        Class clazz = ElementData.class;
        String className = clazz.getName();
        int index = className.lastIndexOf('.');
        String prefix = "";
        if (index != -1)
        {
            prefix = className.substring(0, index + 1);
        }
        String nodeName = element.getNodeName();
        clazz = Class.forName(prefix + nodeName);
        Object instance = clazz.newInstance();
        NamedNodeMap namedNodeMap = element.getAttributes();
        if (namedNodeMap != null)
        {
            for (int i = 0; i < namedNodeMap.getLength(); ++i)
            {
                Node node = namedNodeMap.item(i);
                Field field = clazz.getField(node.getNodeName());
                field.set(instance, node.getNodeValue());
            }
        }
        ElementData elementData = (ElementData) instance;
        if (!element.hasChildNodes()) return elementData;
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); ++i)
        {
            Node node = nodeList.item(i);
            switch (node.getNodeType())
            {
                case Node.ELEMENT_NODE:
                {
                    Element childElement = (Element) node;
                    ElementData child = ElementData.create(childElement);
                    if (child == null) continue;
                    elementData.add(child);
                    continue;
                }
                // The empty check runs before trimming, so whitespace-only text between child
                // elements stores an empty string, which hasContent treats as no text. The last
                // text node read decides the value, and other node types are ignored.
                case Node.TEXT_NODE:
                {
                    String text = node.getNodeValue();
                    if (text.equals("")) continue;
                    elementData.contentData = text.trim();
                }
            }
        }
        return elementData;
    }

    public boolean hasChild()
    {
        if (this.objects != null && this.objects.length > 0)
        {
            return true;
        }
        return false;
    }

    public boolean hasContent()
    {
        if (this.contentData != null && !this.contentData.equals(""))
        {
            return true;
        }
        return false;
    }

    /**
     * The cast throws ClassCastException for anything that is not an ElementData, before the list
     * is touched.
     */
    public void add(Object object)
    {
        ((ElementData) object).setParent(this);
        Vector vector = this.getVector();
        vector.addElement(object);
        this.setVector(vector);
    }

    /**
     * Puts object before the first child equal to target, or at the end if target is absent: with
     * children A and B, insert(X, B) gives A, X, B.
     */
    public void insert(Object object, Object target)
    {
        ((ElementData) object).setParent(this);
        Vector vector = this.getVector();
        int index = vector.indexOf(target);
        if (index != -1)
        {
            vector.insertElementAt(object, index);
        } else
        {
            vector.addElement(object);
        }
        this.setVector(vector);
    }

    /**
     * Same as insert but places object after target: with children A and B, insertAfter(X, A)
     * gives A, X, B.
     */
    public void insertAfter(Object object, Object target)
    {
        ((ElementData) object).setParent(this);
        Vector vector = this.getVector();
        int index = vector.indexOf(target);
        if (index != -1)
        {
            vector.insertElementAt(object, index + 1);
        } else
        {
            vector.addElement(object);
        }
        this.setVector(vector);
    }

    /**
     * Removes only the first equal child; an absent object changes nothing.
     */
    public void remove(Object object)
    {
        Vector vector = this.getVector();
        vector.removeElement(object);
        this.setVector(vector);
    }

    protected void addObject(Object object)
    {
        this.add(object);
    }

    public void setContentData(String contentData)
    {
        this.contentData = contentData;
    }

    public String getContentData()
    {
        return this.contentData;
    }

    /**
     * Returns the first child whose runtime class name exactly equals this package plus className,
     * so subclasses do not match; null when none does.
     */
    protected Object getObject(String className)
    {
        String prefix = "";
        if (!this.pkgname.equals(""))
        {
            prefix = this.pkgname + ".";
        }
        String fullName = prefix + className;
        Object found = null;
        Vector vector = this.getVector();
        for (int i = 0; i < vector.size(); ++i)
        {
            Object object = vector.elementAt(i);
            String objectClassName = object.getClass().getName();
            if (!objectClassName.equals(fullName)) continue;
            found = object;
            break;
        }
        return found;
    }

    protected Object getObject()
    {
        Object first = null;
        Vector vector = this.getVector();
        if (vector.size() > 0)
        {
            first = vector.firstElement();
        }
        return first;
    }

    protected Vector getObjectList(String className)
    {
        String prefix = "";
        if (!this.pkgname.equals(""))
        {
            prefix = this.pkgname + ".";
        }
        String fullName = prefix + className;
        Vector<Object> vector = new Vector<Object>();
        Vector all = this.getVector();
        for (int i = 0; i < all.size(); ++i)
        {
            Object object = all.elementAt(i);
            String objectClassName = object.getClass().getName();
            if (!objectClassName.equals(fullName)) continue;
            vector.addElement(object);
        }
        return vector;
    }

    /**
     * Returns a fresh copy on each call, so changing it does not alter the children.
     */
    protected Vector getObjectList()
    {
        Vector<Object> vector = new Vector<Object>();
        Vector all = this.getVector();
        for (int i = 0; i < all.size(); ++i)
        {
            vector.addElement(all.elementAt(i));
        }
        return vector;
    }

    public String toString()
    {
        return this.getContentData();
    }
}
