/*
 * Maps XML-RPC nil elements to null and writes a nil tag whatever object is passed.
 */
package de.timroes.axmlrpc.serializer;

import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.xmlcreator.XmlElement;

import org.w3c.dom.Element;

public class NullSerializer implements Serializer {

    public Object deserialize(Element element) throws XMLRPCException {
        // Element content is ignored.
        return null;
    }

    public XmlElement serialize(Object object) {
        return new XmlElement("nil");
    }

}
