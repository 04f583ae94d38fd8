/*
 * Maps XML-RPC i8 elements to Long and back by parsing text and writing toString.
 */
package de.timroes.axmlrpc.serializer;

import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLUtil;
import de.timroes.axmlrpc.xmlcreator.XmlElement;

import org.w3c.dom.Element;

/**
 * Serializes java's long, as xmlrpc's i8
 */
class LongSerializer implements Serializer {

    public Object deserialize(Element element) throws XMLRPCException {
        return Long.parseLong(XMLUtil.getOnlyTextContent(element.getChildNodes()));
    }

    public XmlElement serialize(Object object) {
        // The cast throws ClassCastException for any object that is not a Long.
        return XMLUtil.makeXmlTag("i8", ((Long)object).toString());
    }

}
