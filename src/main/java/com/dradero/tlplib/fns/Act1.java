package com.dradero.tlplib.fns;

/** An action taking one argument, with no result. */
public interface Act1<A> {
    void run(A a);
}
