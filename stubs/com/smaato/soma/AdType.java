// Stand-in for the Smaato SOMA ad SDK: kinds of ad content.
package com.smaato.soma;

public enum AdType {
    ALL
}
