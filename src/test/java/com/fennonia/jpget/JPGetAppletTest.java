/*
 * This test checks that JPGetApplet, once it is given a stub, builds only a notice label and a
 * button, and that the button sends the browser to the nextURL parameter. A single dynamic Proxy
 * implements both AppletStub and AppletContext, so the calls the applet makes on its context come
 * back to the same handler and can be recorded.
 */
package com.fennonia.jpget;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

@SuppressWarnings("removal")
public class JPGetAppletTest {

    @Test
    public void showsTheIeOnlyNoticeAndItsButtonGoesToNextUrl() {
        List<String> shown = new ArrayList<>();
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getParameter":
                            return args[0].equals("nextURL") ? "http://127.0.0.1:8000/next.html" : null;
                        case "getAppletContext":
                            // Returning the proxy itself makes it its own AppletContext, so
                            // showDocument is handled a few lines below.
                            return proxy;
                        case "showDocument":
                            shown.add(args[0] + " " + args[1]);
                            return null;
                        default:
                            // A method with a primitive boolean result must not get null, because
                            // unboxing null for that return type throws. Every other method gets
                            // null.
                            return m.getReturnType() == boolean.class ? false : null;
                    }
                });
        JPGetApplet applet = new JPGetApplet();
        applet.setStub((AppletStub) host);
        applet.init();
        Component[] parts = applet.getComponents();
        assertEquals(2, parts.length);
        assertEquals("このアプレットはＩＥ専用です。", ((Label) parts[0]).getText());
        assertEquals("終了", ((Button) parts[1]).getLabel());
        // The action event comes from the button itself, as AWT would deliver it.
        applet.actionPerformed(new ActionEvent(parts[1], ActionEvent.ACTION_PERFORMED, ""));
        // The document is shown with the target "_self", so the applet's own page is replaced.
        assertEquals(List.of("http://127.0.0.1:8000/next.html _self"), shown);
        assertEquals("rejected", applet.getStatus());
    }
}
