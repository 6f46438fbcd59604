/*
 * Lists three image modes: a filter type and a shape with or without text.
 */
package com.syvinia.artwonder;

public enum ImageMode {
	FILTER_TYPE, SHAPE_TEXT, SHAPE_NO_TEXT

}
