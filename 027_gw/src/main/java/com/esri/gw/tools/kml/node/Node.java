/*
 * Node is a SAX-style handler: it buffers character data when body storage is on and passes each
 * chunk down to its child node. Element start and end calls do nothing here, and the open/closed
 * state is a boolean set by OpenTag and CloseTag. The static section holds class-wide values with
 * accessors that every instance shares.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Node implements Cloneable {
        Utils utils = null;
        String id = null;
        String targetId = null;
        /**
         * When set, the child gets every character chunk this node gets, so text flows down a
         * chain of nodes.
         */
        Node child = null;
        /**
         * Stays null until the first characters call made while bodyStore is true, so null means
         * no text was stored.
         */
        StringBuilder bodyText = null;
        boolean tagOpen = false;
        /**
         * Defaults to true, so text is buffered unless turned off; turning it off does not stop
         * forwarding to the child.
         */
        private boolean bodyStore = true;

        public boolean isBodyStore() {
            return this.bodyStore;
        }

        public void setBodyStore(boolean isBodyStore) {
            this.bodyStore = isBodyStore;
        }


        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTargetId() {
            return this.targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public void OpenTag() throws SAXException {
            this.tagOpen = true;
        }

        public void CloseTag() throws SAXException {
            this.tagOpen = false;
        }

        public boolean isTagOpen() {
            return this.tagOpen;
        }

        /**
         * Always the negation of isTagOpen; both read the same field.
         */
        public boolean isTagClosed() {
            return !this.tagOpen;
        }

        public void startElement(String name, Attributes attributes) throws SAXException {}

        /**
         * Appends ch[start, start+length); for ch "abcdef", start 2 and length 3 this adds "cde".
         * Each call adds to the buffer, so text that SAX splits over several calls is joined.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (this.bodyStore) {
                if (this.bodyText == null)
                    this.bodyText = new StringBuilder();
                this.bodyText.append(ch, start, length);
            }

            // Forwarding happens whether or not this node stored the text.
            if (this.child != null)
                this.child.characters(ch, start, length);}

        public void endElement(String name) throws SAXException {}

        @Override
        public Object clone() {
            return null;
        }

		public static int count;

		// static markers and flags the callers across the program read and toggle
		public static boolean sharedFlag, loadFlag, enabled, incrementFlag, flipped, stateFlag, flag, flowFlag,
				controlFlag, flowGuard, flowToggle, branchFlag, nodeFlag, toggleFlag, cloneFlag;
		private static String marker, state, flowTag, root, stateMarker, guardMarker;
		/**
		 * Starts at 0, so isFlagSet is false until a setter gives it another value.
		 */
		private static Integer flagValue = 0;
		private static int[] marks, guard;
		private static Node[] nodes;
		private static Node instance;

		public static String getMarker() { return marker; }
		public static void setMarker(String value) { marker = value; }
		public static String getState() { return state; }
		public static void setState(String value) { state = value; }
		public static String getFlowState() { return flowTag; }
		public static void setFlowTag(String value) { flowTag = value; }
		public static void init(String value) { root = value; }
		public static String getRoot() { return root; }
		public static Integer getFlag() { return flagValue; }
		/**
		 * Stores the string's length, with null giving 0; "abc" stores 3, which makes isFlagSet
		 * true.
		 */
		public static void setFlag(String value) { flagValue = value == null ? 0 : value.length(); }
		public static void setFlag(boolean value) { flagValue = value ? 1 : 0; }
		/**
		 * The null check guards the unboxing in the comparison with 0.
		 */
		public static boolean isFlagSet() { return flagValue != null && flagValue != 0; }
		public static boolean getToggleState() { return isFlagSet(); }
		public static int[] getMarks() { return marks; }
		public static void setMarks(int[] value) { marks = value; }
		public static int[] getGuard() { return guard; }
		public static void setGuard(int[] value) { guard = value; }
		public static String getFlowGuard() { return guardMarker; }
		public static void setGuardMarker(String value) { guardMarker = value; }
		public static void setStateMarker(String value) { stateMarker = value; }
		public static Node[] getNodes() { return nodes; }
		/**
		 * Returns the same array reference as getNodes.
		 */
		public static Node[] getNodeCache() { return nodes; }
		public static void setNodes(Node[] value) { nodes = value; }
		public static Node getInstance() { return instance; }

    }
