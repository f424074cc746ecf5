/*
 * Encodes a sequence of Bitmaps into an H.264 MP4 file with MediaCodec and MediaMuxer. start picks
 * the first video/avc encoder, chooses a YUV 4:2:0 color format it supports, configures the codec,
 * prepares a YuvFrameProcessor for that format and opens the muxer. After that, addFrame is called
 * once per frame, and stop flushes and releases everything. Each frame is converted from ARGB to
 * YUV, reordered by the processor into the codec's layout and queued. encodeFrame also drains at
 * most one output buffer per call, starting the muxer when the output format arrives and writing
 * encoded samples to track 0. Frames are timed at a fixed 24 fps.
 */
package video;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoder {
    private MediaMuxer muxer;
    /**
     * Reorders the chroma bytes from argbToYuv420's layout into the layout the chosen color format
     * needs.
     */
    private YuvFrameProcessor frameConverter;
    private int colorFormat;
    private int width;
    private int height;
    private int bitrate;
    private int frameRate;
    private File outputFile;
    private String threadName = "EncodingThread";
    private boolean logEnabled = true;
    private String mimeType = "video/avc";
    /**
     * Requested seconds between key frames, passed to the codec as i-frame-interval.
     */
    private int iFrameInterval = 10;
    private MediaCodec codec = null;
    /**
     * Counts queued input buffers, including the end-of-stream one, and sets each buffer's
     * presentation time.
     */
    private int frameIndex = 0;
    /**
     * Once true, encodeFrame skips input and only drains output, so end of stream is queued at
     * most once per start.
     */
    private boolean endOfStreamQueued = false;

    public VideoEncoder(File file, int width, int height, int bitrate) {
        this.frameRate = 24;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.outputFile = file;
    }

    private void encodeFrame(Bitmap bitmap, boolean isEnd) {
        // The timeout is 10000 µs; if no input buffer frees up in time, this bitmap is dropped
        // rather than retried, though output is still drained below.
        int inputBufferIndex = this.endOfStreamQueued ? -1 : this.codec.dequeueInputBuffer(10000);
        if (inputBufferIndex >= 0) {
            // Microseconds with integer division: frame 48 at 24 fps gives 48*1000000/24 + 132 =
            // 2000132 µs.
            long timestamp = (((long) this.frameIndex * 1000000) / this.frameRate) + 132;
            if (isEnd) {
                // A zero-length buffer with BUFFER_FLAG_END_OF_STREAM marks end of input, so the codec
                // can flush its remaining output.
                this.codec.queueInputBuffer(inputBufferIndex, 0, 0, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                this.endOfStreamQueued = true;
            } else {
                ByteBuffer inputBuffer = this.codec.getInputBuffers()[inputBufferIndex];
                inputBuffer.clear();
                this.frameConverter.fillBuffer(bitmapToYuv(this.width, this.height, bitmap), inputBuffer);
                // Length is one 4:2:0 frame, width*height*3/2 bytes; for example, 640x480 gives
                // 460800.
                this.codec.queueInputBuffer(inputBufferIndex, 0, ((this.width * this.height) * 3) / 2, timestamp, 0);
            }
            this.frameIndex++;
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Only one output buffer is handled per call, so encoded output can trail input until stop
        // drains it.
        int encoderStatus = this.codec.dequeueOutputBuffer(bufferInfo, 10000);
        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER || encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // no output yet, or the output buffers changed
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // The track added here gets index 0, which writeSampleData below relies on, and the
            // muxer must be started before any sample is written.
            MediaFormat newFormat = this.codec.getOutputFormat();
            this.muxer.addTrack(newFormat);
            this.muxer.start();
        } else if (encoderStatus < 0) {
            new StringBuilder().append("unexpected result from encoder.dequeueOutputBuffer: ")
                    .append(encoderStatus);
        } else {
            // A non-negative status is the index of an output buffer holding encoded data
            // described by bufferInfo.
            ByteBuffer outputBuffer = this.codec.getOutputBuffers()[encoderStatus];
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
            try {
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                this.muxer.writeSampleData(0, outputBuffer, bufferInfo);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Hands the buffer back to the codec without rendering; the encoder stalls if its
            // output buffers are never returned.
            this.codec.releaseOutputBuffer(encoderStatus, false);
        }
    }

    /**
     * Returns the first encoder in MediaCodecList order that lists the MIME type, compared
     * case-insensitively, or null if none does.
     */
    private static MediaCodecInfo findEncoder(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mime)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    // converts ARGB pixels to a Y plane followed by interleaved V/U samples
    void argbToYuv420(byte[] yuv420, int[] argb, int width, int height) {
        int index = 0;
        int yIndex = 0;
        int uvIndex = width * height;
        int row = 0;
        while (row < height) {
            for (int i = 0; i < width; i++) {
                int rgba = argb[index];
                // Alpha is ignored; the three masks pick out the red, green and blue bytes.
                int R = (rgba & 16711680) >> 16;
                int G = (rgba & 65280) >> 8;
                int B = rgba & 255;
                // Fixed-point conversion scaled by 256. For pure white (255,255,255), Y =
                // ((16830+32895+6375+128)>>8)+16 = 235, while U and V both come to 128.
                int Y = ((((R * 66) + (G * 129)) + (B * 25) + 128) >> 8) + 16;
                int U = ((((R * -38) - (G * 74)) + (B * 112) + 128) >> 8) + 128;
                int V = ((((R * 112) - (G * 94)) - (B * 18) + 128) >> 8) + 128;
                int nextYIndex = yIndex + 1;
                yuv420[yIndex] = (byte) (Y < 0 ? 0 : Y > 255 ? 255 : Y);
                // Chroma is sampled once per 2x2 block from its top-left pixel. On even rows the
                // running index has the same parity as the column, so this picks even columns.
                // Each sample writes V then U, so a 4x2 image gets 8 Y bytes followed by V,U,V,U,
                // 12 bytes in all.
                if ((row % 2 == 0) && (index % 2 == 0)) {
                    int uvIndex2 = uvIndex + 1;
                    if (V < 0) {
                        V = 0;
                    } else if (V > 255) {
                        V = 255;
                    }
                    yuv420[uvIndex] = (byte) V;
                    uvIndex = uvIndex2 + 1;
                    if (U < 0) {
                        U = 0;
                    } else if (U > 255) {
                        U = 255;
                    }
                    yuv420[uvIndex2] = (byte) U;
                }
                index++;
                yIndex = nextYIndex;
            }
            row++;
        }
    }

    byte[] bitmapToYuv(int width, int height, Bitmap bitmap) {
        // getPixels reads exactly a width x height region into a row-major array with stride
        // width, so the bitmap must be at least that large.
        int[] argbBuffer = new int[(width * height)];
        bitmap.getPixels(argbBuffer, 0, width, 0, 0, width, height);
        // A Y plane of width*height bytes plus chroma at a quarter of that per channel, hence the
        // factor 3/2.
        byte[] yuvBuffer = new byte[((width * height) * 3 / 2)];
        argbToYuv420(yuvBuffer, argbBuffer, width, height);
        return yuvBuffer;
    }

    public void start() {
        try {
            MediaCodecInfo codecInfo = findEncoder(this.mimeType);
            // With no encoder, start returns before the muxer is created and codec stays null, so
            // encodeFrame throws, which addFrame catches and prints, and stop skips the codec.
            if (codecInfo == null) {
                if (this.logEnabled) {
                    new StringBuilder().append("Unable to find an appropriate codec for ")
                            .append(this.mimeType);
                }
                return;
            }
            // 0 remains the color format if nothing matches; otherwise the codec's first listed
            // format that isSupportedColorFormat accepts is kept.
            this.colorFormat = 0;
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(this.mimeType);
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                if (isSupportedColorFormat(capabilities.colorFormats[i])) {
                    this.colorFormat = capabilities.colorFormats[i];
                    break;
                }
            }
            MediaFormat format = MediaFormat.createVideoFormat(this.mimeType, this.width, this.height);
            format.setInteger("color-format", this.colorFormat);
            format.setInteger("bitrate", this.bitrate);
            format.setInteger("frame-rate", this.frameRate);
            format.setInteger("i-frame-interval", this.iFrameInterval);
            this.codec = MediaCodec.createByCodecName(codecInfo.getName());
            // Clears the end-of-stream flag so that encodeFrame accepts input again.
            this.endOfStreamQueued = false;
            this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The processor gets the codec's color format so it knows whether to keep the chroma
            // interleaved or split it into planes.
            this.frameConverter = new YuvFrameProcessor();
            this.frameConverter.setSize(this.width, this.height);
            this.frameConverter.setSrcHeight(this.height);
            this.frameConverter.setSrcWidth(this.width);
            this.frameConverter.setPadding(0);
            this.frameConverter.setColorFormat(this.colorFormat);
            this.codec.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Unlike codec errors, a muxer creation failure is rethrown unchecked.
            this.muxer = new MediaMuxer(this.outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }
    }

    public void stop() {
        if (this.codec != null) {
            try {
                // Queues end of stream once, then drains once per output buffer. Each call drains at
                // most one output buffer, so this repeats enough times to flush pending frames.
                for (int i = 0; i < this.codec.getOutputBuffers().length; i++) {
                    // The first call queues end of stream and later calls only drain. Each call
                    // takes at most one output buffer, so repeating once per output buffer flushes
                    // pending frames.
                    encodeFrame(null, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.codec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even if stop or release threw, so a second stop skips the codec.
        this.codec = null;
        MediaMuxer mediaMuxer = this.muxer;
        if (mediaMuxer != null) {
            try {
                // MediaMuxer.stop throws if the muxer was never started, which happens when no
                // output format arrived; the catch then skips release and the field stays set.
                mediaMuxer.stop();
                this.muxer.release();
                this.muxer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addFrame(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // Any Throwable, including OutOfMemoryError from the per-frame arrays, is printed
                // and followed by a garbage-collection request, and the frame is lost.
                encodeFrame(bitmap, false);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                System.gc();
            }
        }
    }

    private static boolean isSupportedColorFormat(int colorFormat) {
        // Accepts the same five planar and semi-planar YUV 4:2:0 formats that
        // YuvFrameProcessor.setColorFormat handles.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
            return true;
        }
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return true;
            default:
                return false;
        }
    }
}
