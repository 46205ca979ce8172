// Stand-in for the closed union ad networks' SDK (not available): the request of a load.
package com.norvabex.unionsdk;

/**
 * What a union load asks for.
 */
public final class QiSlot {
    private String codeId;

    public String getCodeId() {
        return codeId;
    }

    /** The stand-in plays nothing. */
    public void setMute(boolean mute) {
    }

    public static final class Builder {
        private final QiSlot slot = new QiSlot();

        public Builder codeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder count(int count) {
            return this;
        }

        public Builder adType(int adType) {
            return this;
        }

        public Builder orientation(int orientation) {
            return this;
        }

        public Builder token(String token) {
            return this;
        }

        public QiSlot build() {
            return slot;
        }
    }
}
