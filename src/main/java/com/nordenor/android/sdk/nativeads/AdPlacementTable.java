package com.nordenor.android.sdk.nativeads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad slots of a list. A slot stands before the content item with its original position and
 * holds an ad once one is placed. Adjusted positions count the placed ads; insertion positions are
 * where the empty slots would put their ads.
 */
class AdPlacementTable {
    private static final int MAX_SLOTS = 200;

    private static class Slot {
        int origin;
        AdClientNativeAd ad;

        Slot(int origin) {
            this.origin = origin;
        }
    }

    private final List<Slot> slots = new ArrayList<>();

    static AdPlacementTable empty() {
        return new AdPlacementTable();
    }

    /**
     * Fixed positions are list positions with all earlier ads placed, so the n-th one (from 0)
     * stands before content item position - n.
     */
    static AdPlacementTable fromClientPositioning(AdClientNativeAdPositioning.ClientPositioning positioning) {
        AdPlacementTable table = new AdPlacementTable();
        List<Integer> fixed = new ArrayList<>(positioning.getFixedPositions());
        Collections.sort(fixed);
        int last = -1;
        for (int position : fixed) {
            if (position >= 0 && position > last && table.slots.size() < MAX_SLOTS) {
                table.slots.add(new Slot(position - table.slots.size()));
                last = position;
            }
        }
        int interval = positioning.getRepeatInterval();
        while (interval > 0 && table.slots.size() < MAX_SLOTS) {
            last += interval;
            table.slots.add(new Slot(last - table.slots.size()));
        }
        return table;
    }

    /**
     * Index of the slot that is (placed) or would be (empty) at the adjusted position, or -1.
     */
    private int find(int adjustedPosition, boolean placed) {
        int before = 0;
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (slot.origin + before == adjustedPosition && (slot.ad != null) == placed) {
                return i;
            }
            if (slot.ad != null) {
                before++;
            }
        }
        return -1;
    }

    /**
     * Placed ads whose adjusted position is below the given one.
     */
    private int placedBefore(int adjustedPosition) {
        int before = 0;
        for (Slot slot : slots) {
            if (slot.ad != null && slot.origin + before < adjustedPosition) {
                before++;
            }
        }
        return before;
    }

    /**
     * Placed ads that stand before the content item with the given original position.
     */
    private int placedUpTo(int originalPosition) {
        int count = 0;
        for (Slot slot : slots) {
            if (slot.ad != null && slot.origin <= originalPosition) {
                count++;
            }
        }
        return count;
    }

    boolean isInsertionPosition(int adjustedPosition) {
        return find(adjustedPosition, false) != -1;
    }

    /**
     * The first insertion position after the given one, or -1.
     */
    int nextInsertionPosition(int adjustedPosition) {
        int before = 0;
        for (Slot slot : slots) {
            if (slot.ad != null) {
                before++;
            } else if (slot.origin + before > adjustedPosition) {
                return slot.origin + before;
            }
        }
        return -1;
    }

    void placeAd(int adjustedPosition, AdClientNativeAd ad) {
        int index = find(adjustedPosition, false);
        if (index != -1) {
            slots.get(index).ad = ad;
        }
    }

    AdClientNativeAd getPlacedAd(int adjustedPosition) {
        int index = find(adjustedPosition, true);
        return index == -1 ? null : slots.get(index).ad;
    }

    boolean isPlacedAd(int adjustedPosition) {
        return find(adjustedPosition, true) != -1;
    }

    int[] getPlacedAdPositions() {
        List<Integer> positions = new ArrayList<>();
        for (Slot slot : slots) {
            if (slot.ad != null) {
                positions.add(slot.origin + positions.size());
            }
        }
        int[] result = new int[positions.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = positions.get(i);
        }
        return result;
    }

    int getAdjustedPosition(int originalPosition) {
        return originalPosition + placedUpTo(originalPosition);
    }

    /**
     * -1 for a placed ad.
     */
    int getOriginalPosition(int adjustedPosition) {
        return isPlacedAd(adjustedPosition) ? -1 : adjustedPosition - placedBefore(adjustedPosition);
    }

    /**
     * An ad after the last content item is not counted.
     */
    int getAdjustedCount(int originalCount) {
        return originalCount == 0 ? 0 : originalCount + placedUpTo(originalCount - 1);
    }

    int getOriginalCount(int adjustedCount) {
        return adjustedCount - placedBefore(adjustedCount);
    }

    /**
     * Slots at or after the inserted item move down with it.
     */
    void insertItem(int adjustedPosition) {
        int original = adjustedPosition - placedBefore(adjustedPosition);
        for (Slot slot : slots) {
            if (slot.origin >= original) {
                slot.origin++;
            }
        }
    }

    void removeItem(int adjustedPosition) {
        int original = adjustedPosition - placedBefore(adjustedPosition);
        for (Slot slot : slots) {
            if (slot.origin > original) {
                slot.origin--;
            }
        }
    }

    void moveItem(int fromPosition, int toPosition) {
        removeItem(fromPosition);
        insertItem(toPosition);
    }

    /**
     * Destroys the placed ads in [start, end) (adjusted) and empties their slots; returns how many.
     */
    int removeAdsInRange(int adjustedStart, int adjustedEnd) {
        List<Slot> removed = new ArrayList<>();
        int before = 0;
        for (Slot slot : slots) {
            if (slot.ad != null) {
                int position = slot.origin + before++;
                if (position >= adjustedStart && position < adjustedEnd) {
                    removed.add(slot);
                }
            }
        }
        for (Slot slot : removed) {
            slot.ad.destroy();
            slot.ad = null;
        }
        return removed.size();
    }

    void pause() {
        for (Slot slot : slots) {
            if (slot.ad != null) {
                slot.ad.pause();
            }
        }
    }

    void resume() {
        for (Slot slot : slots) {
            if (slot.ad != null) {
                slot.ad.resume();
            }
        }
    }

    void destroy() {
        for (Slot slot : slots) {
            if (slot.ad != null) {
                slot.ad.destroy();
            }
        }
    }
}
