/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.dralaren.document;

public class MainBrowserActivity {
}
