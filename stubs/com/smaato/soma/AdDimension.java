// Stand-in for the Smaato SOMA ad SDK: banner sizes.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT, MEDIUMRECTANGLE, LEADERBOARD, SKYSCRAPER, NOT_SET
}
