/*
 * Turns SAX events into calls on a tree of TagHandlers. startElement asks the parent's handler, or
 * getRootTagHandler for the first element, for the element's handler and pushes it; characters
 * buffers text, and endElement pops, hands over the buffered text, then reports the child to its
 * parent. Checked exceptions from handlers are wrapped in SAXException.
 */
package com.lanmeno.xml.sax.stack;

import com.lanmeno.xml.sax.Characters;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that keeps a stack of the open elements, each with the {@link TagHandler} that its
 * parent's handler picked for it. A handler's runtime exception passes through unwrapped.
 */
public abstract class SaxStackHandler extends DefaultHandler {
    private final Deque<Open> stack = new ArrayDeque<>();

    public abstract TagHandler getRootTagHandler(Tag tag) throws Exception;

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        final Tag tag = new Tag(qName);
        try {
            final TagHandler handler;
            if (stack.isEmpty()) {
                handler = getRootTagHandler(tag);
            } else {
                // An element under a skipped element is skipped too, so a null handler drops its
                // whole subtree.
                handler = stack.peek().handler == null ? null : stack.peek().handler.getChildTagHandler(tag);
            }
            // Pushed even with a null handler, so every endElement pops its own element.
            stack.push(new Open(tag, handler));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        final Open open = stack.peek();
        if (open != null && open.handler != null) {
            // Text before and after child elements goes into the same buffer, so mixed content
            // reaches the handler joined into one string.
            open.text.append(ch, start, length);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        final Open open = stack.pop();
        if (open.handler == null) {
            return;
        }
        try {
            // The text is delivered before endChildTag, so the parent receives a child handler
            // that already has its text.
            if (open.text.length() > 0) {
                open.handler.characters(new Characters(open.text.toString()));
            }
            final Open parent = stack.peek();
            if (parent != null && parent.handler != null) {
                parent.handler.endChildTag(open.tag, open.handler);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    private static final class Open {
        final Tag tag;
        final TagHandler handler;
        final StringBuilder text = new StringBuilder();

        Open(Tag tag, TagHandler handler) {
            this.tag = tag;
            this.handler = handler;
        }
    }
}
