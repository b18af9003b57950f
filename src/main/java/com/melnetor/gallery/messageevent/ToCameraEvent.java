package com.melnetor.gallery.messageevent;

/** The camera cell of the grid was tapped. */
public class ToCameraEvent {
}
