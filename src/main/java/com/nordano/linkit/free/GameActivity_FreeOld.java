package com.nordano.linkit.free;

/**
 * Empty class with no fields, methods or constructors of its own.
 */
public class GameActivity_FreeOld {}
