/*
 * Rearranges a YUV 4:2:0 frame from VideoEncoder, a Y plane followed by interleaved V/U pairs,
 * into the chroma layout of the encoder's color format, then copies it into a codec input buffer.
 * VideoEncoder calls setSize, the source size setters, setPadding and setColorFormat before the
 * first fillBuffer. setColorFormat sets uvSwapped, which picks the branch taken in convert.
 * Semi-planar formats keep interleaved pairs, swapping each pair in place, while planar formats
 * split the pairs into two quarter-size planes. A scratch array is reused across frames and
 * reallocated only when the expected size changes.
 */
package video;

import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;

public class YuvFrameProcessor {
    private int frameSize;
    private byte[] buffer;
    private int srcWidth;
    private int srcHeight;
    private int dstWidth;
    private int dstHeight;
    private int padding;
    /**
     * Only assigned here, so it stays false and the pair swaps in convert run every time.
     */
    private boolean swapBytes = false;
    private boolean uvSwapped;

    public void fillBuffer(byte[] yuv, ByteBuffer output) {
        byte[] converted = convert(yuv);
        // Copies no more than the buffer's capacity, so an undersized codec buffer receives a
        // truncated frame instead of overflowing.
        output.put(converted, 0, output.capacity() < converted.length ? output.capacity() : converted.length);
    }

    public byte[] convert(byte[] yuv) {
        // Scratch size is the whole frame plus padding; for example, 640x480 with padding 0 gives
        // 460800 bytes.
        if (this.buffer == null || this.buffer.length != ((this.srcHeight * 3) * this.srcWidth) / 2 + this.padding) {
            this.buffer = new byte[(((this.srcHeight * 3) * this.srcWidth) / 2 + this.padding)];
        }
        if (!this.uvSwapped) {
            if (this.srcHeight == this.dstHeight && this.srcWidth == this.dstWidth) {
                if (!this.swapBytes) {
                    // Turns each V,U pair into U,V directly in the caller's array, so the input is
                    // modified. i steps by 2 over the frameSize/2 chroma bytes, and buffer[0]
                    // serves only as a temporary.
                    for (int i = this.frameSize; i < this.frameSize + (this.frameSize / 2); i += 2) {
                        this.buffer[0] = yuv[i + 1];
                        yuv[i + 1] = yuv[i];
                        yuv[i] = this.buffer[0];
                    }
                }
                // With padding, the Y plane is copied first and the chroma lands padding bytes
                // later, leaving a gap between the planes.
                if (this.padding > 0) {
                    System.arraycopy(yuv, 0, this.buffer, 0, this.frameSize);
                    System.arraycopy(yuv, this.frameSize, this.buffer, this.frameSize + this.padding, this.frameSize / 2);
                    yuv = this.buffer;
                }
                return yuv;
            }
        } else if (this.srcHeight == this.dstHeight && this.srcWidth == this.dstWidth) {
            if (!this.swapBytes) {
                // Splits the pairs into planes: odd-offset bytes (U) fill the first quarter and
                // even-offset bytes (V) the second. For a 4x2 frame, V0 U0 V1 U1 becomes U0 U1 V0
                // V1.
                for (int i = 0; i < this.frameSize / 4; i++) {
                    this.buffer[i] = yuv[this.frameSize + (i * 2) + 1];
                    this.buffer[i + (this.frameSize / 4)] = yuv[this.frameSize + (i * 2)];
                }
            } else {
                for (int i = 0; i < this.frameSize / 4; i++) {
                    this.buffer[i] = yuv[this.frameSize + (i * 2)];
                    this.buffer[i + (this.frameSize / 4)] = yuv[this.frameSize + (i * 2) + 1];
                }
            }
            if (this.padding == 0) {
                // With no padding the split planes are copied back over the chroma region of the
                // input array.
                System.arraycopy(this.buffer, 0, yuv, this.frameSize, this.frameSize / 2);
            } else {
                // The planes must move past the padding first, because the next copy overwrites
                // the start of buffer with the Y plane.
                System.arraycopy(this.buffer, 0, this.buffer, this.frameSize + this.padding, this.frameSize / 2);
                System.arraycopy(yuv, 0, this.buffer, 0, this.frameSize);
                yuv = this.buffer;
            }
        }
        // When source and destination sizes differ, neither branch runs and the input is returned
        // unchanged.
        return yuv;
    }

    public void setColorFormat(int colorFormat) {
        // Semi-planar formats keep interleaved chroma; the two planar cases break out to set
        // uvSwapped true; any other format leaves the flag as it was.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
            setUvSwapped(false);
            return;
        }
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                setUvSwapped(false);
                return;
            default:
                return;
        }
        setUvSwapped(true);
    }

    /**
     * Sets source and destination to the same size and fixes frameSize as the Y-plane length; the
     * later source setters do not update frameSize.
     */
    public void setSize(int width, int height) {
        this.dstHeight = height;
        this.dstWidth = width;
        this.srcHeight = height;
        this.srcWidth = width;
        this.frameSize = width * height;
    }

    public void setUvSwapped(boolean uvSwapped) {
        this.uvSwapped = uvSwapped;
    }

    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    public void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
