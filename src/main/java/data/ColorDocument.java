/*
 * Parses a zone map into a tree of Node and Attribute objects with a pull parser, and writes such
 * a tree back under a picture root. parse returns only the root's children, the color_group nodes,
 * and write adds a root again. A parsed list that is written and parsed once more gives the same
 * groups. Text between tags is neither read nor written.
 */
package data;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads and writes a zone map: an XML document whose root element holds color_group nodes, each
 * holding color_zone nodes.
 */
public class ColorDocument {

    /**
     * Returns the children of the root element, or null when the stream is no XML document.
     */
    public ArrayList<Node> parse(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // An unnamed holder for the root element, so a parent always exists when the first tag
            // opens.
            Node document = new Node(null);
            // A stack of open elements; its last entry is the parent of the next start tag.
            ArrayList<Node> open = new ArrayList<>();
            open.add(document);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    Node node = new Node(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.addAttribute(new Attribute(parser.getAttributeName(i), parser.getAttributeValue(i)));
                    }
                    // Each element is attached to the current parent before being pushed, so it
                    // lands under the innermost open tag.
                    open.get(open.size() - 1).addChild(node);
                    open.add(node);
                } else if (event == XmlPullParser.END_TAG) {
                    // A closing tag pops its own element, and the holder stays at the bottom.
                    open.remove(open.size() - 1);
                }
            }
            // Example: <picture><color_group/><color_group/></picture> gives a list of two groups,
            // while a document with no elements gives null.
            return document.getChildren().isEmpty() ? null : document.getChildren().get(0).getChildren();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the nodes under a picture root element, as parse reads them back.
     */
    public void write(OutputStream out, ArrayList<Node> nodes) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", null);
        // The root is a fresh node with no attributes, so any attributes on a root that was read
        // are not written back.
        write(serializer, new Node("picture"), nodes);
        serializer.endDocument();
    }

    /**
     * Writes the node and its attributes, then each child with that child's own children, so the
     * whole subtree is written depth first.
     */
    public void write(XmlSerializer serializer, Node node, ArrayList<Node> children) throws IOException {
        serializer.startTag(null, node.getName());
        for (Attribute attribute : node.getAttributes()) {
            serializer.attribute(null, attribute.getName(), attribute.getValue());
        }
        for (Node child : children) {
            write(serializer, child, child.getChildren());
        }
        serializer.endTag(null, node.getName());
    }

    /**
     * One element of the tree. Its lists are public and handed out as they are, so callers edit
     * the tree in place.
     */
    public static class Node {
        public String name;
        public ArrayList<Attribute> attributes = new ArrayList<>();
        public ArrayList<Node> children = new ArrayList<>();

        public Node(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public ArrayList<Attribute> getAttributes() {
            return attributes;
        }

        public ArrayList<Node> getChildren() {
            return children;
        }

        public void addAttribute(Attribute attribute) {
            attributes.add(attribute);
        }

        public void addChild(Node child) {
            children.add(child);
        }
    }

    /**
     * Keeps one name and value as read; a node's attributes stay in document order.
     */
    public static class Attribute {
        public String name;
        public String value;

        public Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
