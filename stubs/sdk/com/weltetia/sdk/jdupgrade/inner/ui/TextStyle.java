// Stand-in for the upgrade SDK (com.weltetia.sdk.jdupgrade): a text style of its UI config.
package com.weltetia.sdk.jdupgrade.inner.ui;

public class TextStyle {
    /** In sp; 0 keeps the layout's size. */
    public float size;
    public int color;
    public boolean bold;

    public TextStyle(float size, int color, boolean bold) {
        this.size = size;
        this.color = color;
        this.bold = bold;
    }
}
