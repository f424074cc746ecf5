package com.minovex.sandbox.common.event;

/**
 * EventBus event: the user asked to make a picture from a photo.
 */
public class MakePhotoEvent {
}
