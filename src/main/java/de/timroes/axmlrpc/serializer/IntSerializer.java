/*
 * Maps XML-RPC int elements to Integer and back by parsing text and writing toString.
 */
package de.timroes.axmlrpc.serializer;

import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLUtil;
import de.timroes.axmlrpc.xmlcreator.XmlElement;

import org.w3c.dom.Element;

public class IntSerializer implements Serializer {

    public Object deserialize(Element element) throws XMLRPCException {
        // parseInt throws an unchecked NumberFormatException on non-numeric or out-of-range text.
        return Integer.parseInt(XMLUtil.getOnlyTextContent(element.getChildNodes()));
    }

    public XmlElement serialize(Object object) {
        return XMLUtil.makeXmlTag("int", object.toString());
    }

}
