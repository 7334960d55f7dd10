package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Node implements Cloneable {
        Utils utils = null;
        String id = null;
        String targetId = null;
        Node child = null;
        StringBuilder bodyText = null;
        boolean tagOpen = false;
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

        public void OpenTag() {
            this.tagOpen = true;
        }

        public void CloseTag() {
            this.tagOpen = false;
        }

        public boolean isTagOpen() {
            return this.tagOpen;
        }

        public boolean isTagClosed() {
            return !this.tagOpen;
        }

        public void startElement(String name, Attributes attributes) throws SAXException {}

        public void characters(char[] ch, int start, int length) throws SAXException {
            if (this.bodyStore) {
                if (this.bodyText == null)
                    this.bodyText = new StringBuilder();
                this.bodyText.append(ch, start, length);
            }

            if (this.child != null)
                this.child.characters(ch, start, length);}

        public void endElement(String name) throws SAXException {}

        @Override
        public Object clone() {
            return null;
        }

		public static int count;

    }
