package com.dradero.tlplib.fns;

/** A function without arguments that returns an A. */
public interface Fn1<A> {
    A run();
}
