// Stand-in for TakePhoto's LubanOptions (com.jph.takephoto, not served): the largest size in bytes
// a compressed photo may have.
package com.jph.takephoto.model;

import java.io.Serializable;

public class LubanOptions implements Serializable {

    private int maxSize = 102400;

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
