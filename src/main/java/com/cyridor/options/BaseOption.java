package com.cyridor.options;

/**
 * Base class for options that carry a kind.
 */
public abstract class BaseOption extends Option {
    /**
     * Kind of the option, always 1.
     */
    final public int kind;

    /**
     * Kind is final and set only here, so every option built through this class has kind 1.
     */
    public BaseOption() {
        kind = 1;
    }
}
