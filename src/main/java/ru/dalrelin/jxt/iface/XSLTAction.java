/*
 * Holds a named XSLT transformation read from a DOM element and applies it to answer documents for
 * a window. The constructor compiles a Transformer from the first descendant element named
 * xsl:stylesheet. process runs that transformer over a document and hands the result to the
 * window's main window. If compilation fails, the exception is printed and transformer stays null,
 * so process prints the resulting error and returns without passing anything on.
 */
package ru.dalrelin.jxt.iface;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XSLTAction {

    String name;
    Transformer transformer;

    public XSLTAction(Element el) {
        name = el.getAttribute("name");
        for (NodeList nl = el.getElementsByTagName("xsl:stylesheet"); true; ) {
            Element stylesheet = (Element) nl.item(0);
            try {
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer t = tf.newTransformer();
                t.setOutputProperty(OutputKeys.METHOD, "xml");
                // The stylesheet element is first written out as XML to a temporary file, removed
                // when the JVM exits, so the factory can compile it from a stream source.
                File tmp = File.createTempFile("jxt", "xslt");
                tmp.deleteOnExit();
                t.transform(new DOMSource(stylesheet), new StreamResult(tmp));
                transformer = tf.newTransformer(new StreamSource(tmp));
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    public void process(JXTwindow window, Document doc) {
        DOMResult res;
        try {
            DOMSource source = new DOMSource(doc);
            res = new DOMResult();
            System.out.println("============");
            transformer.transform(source, res);
        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
            return;
        }
        // A DOMResult created without a node receives a new Document from the transform, so this
        // cast holds.
        Document result = (Document) res.getNode();
        Element rootEl = result.getDocumentElement();
        System.out.println("result\n" + rootEl);

        // Only the first answer element of the result, the root itself included, is passed on
        // together with the result document.
        for (NodeList nl = result.getElementsByTagName("answer"); true; ) {
            window.getMainWindow().processAnswer(result, (Element) nl.item(0));
            break;
        }
    }

    public String getName() {
        return name;
    }
}
