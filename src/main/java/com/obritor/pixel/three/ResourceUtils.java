/*
 * Static helpers for loading bundled content. copyAssetIfMissing copies a named app asset to a
 * file once and treats the file's existence as the only sign that the copy is done, so every
 * failure after the file is opened deletes it. loadRawText returns shader source for a raw
 * resource ID. Four shader IDs get GLSL text held in the code, and any other ID is read from the
 * raw resource as text.
 */
package com.obritor.pixel.three;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.minovex.sandbox.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ResourceUtils {
    /**
     * Returns true when dest already exists or the copy finished. Returns false when the file or
     * the asset cannot be opened, or when reading or writing fails.
     */
    public static boolean copyAssetIfMissing(String name, File dest) {
        // Only existence is checked, not size or contents.
        if (dest.exists()) {
            return true;
        }

        // Parent directories are created so FileOutputStream can create dest; the mkdirs result is
        // not checked, so a failure shows up as the open below failing.
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // The asset is opened only after dest has been created, so a missing asset leaves an empty
        // file that must be removed below.
        AssetManager mgr = App.application.getAssets();
        InputStream in;
        try {
            in = mgr.open(name);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fos.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            // Deleting the empty file keeps a later call from treating it as a finished copy.
            dest.delete();
            return false;
        }

        // Copies in 5120-byte chunks; read returns -1 at end of stream, and each write uses only
        // the count actually read.
        byte[] buffer = new byte[(int) (5 * 1024)];
        try {
            while (true) {
                int numRead = in.read(buffer);
                if (numRead == -1)
                    break;
                fos.write(buffer, 0, numRead);
            }
            // The finally block still closes both streams after this return.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is deleted so the next call retries the copy instead of
            // accepting it.
            dest.delete();
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For the four shader IDs below, GLSL source is returned without reading resources. For any
     * other ID the raw resource is read as text, and resources is used only in that case.
     */
    public static String loadRawText(Resources resources, int resID) {
        if (resID == R.raw.shader_pixeltext_frag) {
            // Text fragment shader: fragments whose flag is 0.5 or above are discarded, and the
            // rest take the texture colour with RGB scaled by 0.2 and alpha kept; a white texel
            // becomes (0.2, 0.2, 0.2, 1.0).
            return "precision mediump float;\n" +
                    "\n" +
                    "uniform sampler2D texture;\n" +
                    "varying vec2 vCoord;\n" +
                    "varying float vFlag;\n" +
                    "const vec4 TEXT_COLOR = vec4(0.2,0.2,0.2,1.0);\n" +
                    "bool flagColored(float f) {\n" +
                    "    return f >= 0.5;\n" +
                    "}\n" +
                    "\n" +
                    "void main() {\n" +
                    "\n" +
                    "    if(flagColored(vFlag)) {\n" +
                    "        discard;\n" +
                    "    }\n" +
                    "\n" +
                    "    vec4 tcolor=texture2D(texture, vCoord);\n" +
                    "    gl_FragColor = tcolor * TEXT_COLOR;\n" +
                    "}";
        } else if (resID == R.raw.shader_pixeltext_vert) {
            // Text vertex shader: projects each vertex by perspectiveMat times transformMat and
            // passes the texture coordinate and flag to the fragment stage unchanged.
            return "attribute vec3 vertexPosition;\n" +
                    "attribute vec2 textCoord;\n" +
                    "attribute float vertexFlag;\n" +
                    "uniform mat4 perspectiveMat;\n" +
                    "uniform mat4 transformMat;\n" +
                    "varying vec2 vCoord;\n" +
                    "varying float vFlag;\n" +
                    "void main() {\n" +
                    "    gl_Position = perspectiveMat * transformMat * vec4(vertexPosition, 1.0);\n" +
                    "    vCoord = textCoord;\n" +
                    "    vFlag = vertexFlag;\n" +
                    "}";

        } else if (resID == R.raw.shader_pixelobj_vert) {
            // Object vertex shader. Edges turn on above scale 1.6. A flag above 0.9 keeps the
            // vertex colour. A flag in (0.5, 0.9] with ignoreHint under 0.5 gives a darkened gray
            // g: g times 0.5 at scale 1, times 0.675 at scale 1.5, flat 0.5 above scale 2.
            // Otherwise the gray lightens toward white: g=0.35 at scale 1.5 gives 0.675, and above
            // scale 2 it is white. calcGray maps weighted luminance 0 to 0.35 and 1 to 0.9. With
            // normals, two 0.2 diffuse lights and 0.9 ambient are summed and clamped at the base
            // colour, so lighting only darkens.
            return "attribute vec3 vertexPosition;\n" +
                    "attribute vec4 vertexColor;\n" +
                    "attribute vec3 vertexBarycentric;\n" +
                    "attribute vec3 vertexId;\n" +
                    "attribute float vertexFlag;\n" +

                    "attribute vec3 vertexNormal;\n" +

                    "uniform mat4 perspectiveMat;\n" +
                    "uniform mat4 transformMat;\n" +
                    "uniform float hasNormal;\n" +
                    "uniform float scale;\n" +
                    "uniform float ignoreHint;\n" +

                    "varying vec3 vBarycentric;\n" +
                    "varying vec4 vColor;\n" +
                    "varying vec3 vId;\n" +
                    "varying float vFlag;\n" +
                    "varying float vShowEdge;\n" +
                    "varying vec3 vEdgeColor;\n" +

                    "#define EDGE_COLOR_VEC3 vec3(0.35, 0.35, 0.35)\n" +
                    "#define COLOR_HINT_ALHPA_MAX 0.5\n" +
                    "#define COLOR_HINT_ALPHA_MIN 0.15\n" +

                    "const float showGrayMaxScale = 2.0;\n" +
                    "\n" +
                    "const vec3 gray_ratio = vec3(0.2125, 0.7154, 0.0721);\n" +
                    "\n" +
                    "float calcGray(vec3 color) {\n" +
                    "    float f = dot(color, gray_ratio);\n" +
                    "\n" +
                    "    const float gray_max = 0.35;\n" +
                    "    const float gray_min = 0.9;\n" +
                    "    f = gray_max + (gray_min - gray_max) * f;\n" +
                    "\n" +
                    "    return f;\n" +
                    "}\n" +
                    "\n" +
                    "vec3 diffuse2(vec3 transformedVertexNormal, vec3 vertexDiffuseReflectionConstant, vec3 inverseLightDirection);\n" +
                    "vec3 ambient(vec3 vertexAmbientReflectionConstant);\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_Position = perspectiveMat * transformMat * vec4(vertexPosition, 1.0);\n" +
                    "\n" +
                    "    vBarycentric = vertexBarycentric;\n" +
                    "    vId = vertexId;\n" +
                    "    vFlag = vertexFlag;\n" +
                    "\n" +
                    "    if(scale > 1.6) {\n" +
                    "        vShowEdge = 1.0;\n" +
                    "    } else {\n" +
                    "        vShowEdge = 0.0;\n" +
                    "    }\n" +
                    "\n" +
                    "    vec3 fragColour;\n" +
                    "\n" +
                    "    if(vFlag > 0.9) {\n" +
                    "        fragColour = vertexColor.xyz;\n" +
                    "\n" +
                    "    } else if(vFlag > 0.5 && ignoreHint < 0.5) { //hint\n" +
                    "        float colorGray = calcGray(vertexColor.xyz);\n" +
                    "        const float alphaEndScale = 2.0;\n" +
                    "        const float alphaStartScale = 1.0;\n" +
                    "\n" +
                    "        if(scale <= alphaStartScale) {\n" +
                    "            float curGray = colorGray * (1.0 - COLOR_HINT_ALHPA_MAX) + COLOR_HINT_ALHPA_MAX * 0.0;\n" +
                    "            fragColour = vec3(curGray, curGray, curGray);\n" +
                    "\n" +
                    "        } else if(scale <= alphaEndScale) {\n" +
                    "            //interpolation in (COLOR_HINT_ALHPA_MAX, COLOR_HINT_ALPHA_MIN)\n" +
                    "            float hintAlpha = COLOR_HINT_ALHPA_MAX - (COLOR_HINT_ALHPA_MAX-COLOR_HINT_ALPHA_MIN) * (scale - alphaStartScale) / (alphaEndScale - alphaStartScale);\n" +
                    "            float curGray = colorGray * (1.0 - hintAlpha) + hintAlpha * 0.0;\n" +
                    "            fragColour = vec3(curGray, curGray, curGray);\n" +
                    "        } else {\n" +
                    "            fragColour = vec3(COLOR_HINT_ALHPA_MAX, COLOR_HINT_ALHPA_MAX, COLOR_HINT_ALHPA_MAX);\n" +
                    "        }\n" +
                    "    } else {\n" +
                    "        if (scale > showGrayMaxScale) {\n" +
                    "            fragColour = vec3(1.0, 1.0, 1.0);\n" +
                    "        } else {\n" +
                    "            float gray = calcGray(vertexColor.xyz);\n" +
                    "            if (scale <= 1.0) {\n" +
                    "                fragColour = vec3(gray, gray, gray);\n" +
                    "            } else { //gray gradient by scale\n" +
                    "                gray = gray + (1.0 - gray) * (scale - 1.0);\n" +
                    "                fragColour = vec3(gray, gray, gray);\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +

                    "    if(hasNormal < 0.5) { //no light\n" +
                    "        vColor = vec4(fragColour, 1.0);\n" +
                    "        vEdgeColor = EDGE_COLOR_VEC3;\n" +
                    "    } else {\n" +
                    "        vEdgeColor = vec3(0.0);\n" +

                    "        const vec3 edge_color = EDGE_COLOR_VEC3;\n" +
                    "        vec3 resultColor = vec3(0.0);\n" +
                    "        vec3 transformedVertexNormal = normalize((perspectiveMat * transformMat * vec4(vertexNormal, 0.0)).xyz);\n" +

                    "        vec3 inverseLightDirection = normalize(vec3(0.0, 0.0, -1.0));\n" +
                    "        vec3 light = diffuse2(transformedVertexNormal, fragColour.xyz, inverseLightDirection);\n" +
                    "        resultColor += light;\n" +

                    "        light = diffuse2(transformedVertexNormal, edge_color, inverseLightDirection);\n" +
                    "        vEdgeColor += light;\n" +

                    "        light = ambient(fragColour.xyz);\n" +
                    "        resultColor += light;\n" +

                    "        light = ambient(edge_color);\n" +
                    "        vEdgeColor += light;\n" +

                    "        vec3 inverseLightDirection2 = normalize(vec3(0.0, 1.0, 0.0));\n" +
                    "        light = diffuse2(transformedVertexNormal, fragColour.xyz, inverseLightDirection2);\n" +
                    "        resultColor += light;\n" +

                    "        light = diffuse2(transformedVertexNormal, edge_color, inverseLightDirection2);\n" +
                    "        vEdgeColor += light;\n" +

                    "        resultColor.x = clamp(resultColor.x, 0.0, fragColour.x);\n" +
                    "        resultColor.y = clamp(resultColor.y, 0.0, fragColour.y);\n" +
                    "        resultColor.z = clamp(resultColor.z, 0.0, fragColour.z);\n" +
                    "        clamp(vEdgeColor, 0.0, 1.0);\n" +
                    "        vColor = vec4(resultColor, 1.0);\n" +

                    "    }\n" +
                    "}\n" +

                    "vec3 diffuse2(vec3 transformedVertexNormal, vec3 vertexDiffuseReflectionConstant, vec3 inverseLightDirection) {\n" +
                    "    vec3 diffuseLightIntensity = vec3(0.2, 0.2, 0.2);\n" +
                    "    float dotValue = dot(transformedVertexNormal, inverseLightDirection);\n" +
                    "    if(dotValue >= 0.0) {\n" +
                    "        dotValue = sqrt(dotValue);\n" +
                    "    }\n" +
                    "    float normalDotLight = max(0.0, dotValue);\n" +
                    "    vec3 light = normalDotLight * vertexDiffuseReflectionConstant * diffuseLightIntensity;\n" +
                    "    return light;\n" +
                    "}\n" +
                    "vec3 ambient(vec3 vertexAmbientReflectionConstant) {\n" +
                    "    vec3 ambientLightIntensity = vec3(0.90, 0.90, 0.90);\n" +
                    "    vec3 light = vertexAmbientReflectionConstant * ambientLightIntensity;\n" +
                    "    return light;\n" +
                    "}";
        } else if (resID == R.raw.shader_pixelobj_frag) {
            // Object fragment shader. When isDrawId is 0.5 or above, it writes vId as the colour
            // and skips shading. Flags above 0.9 output vColor with no edge. Otherwise, with edges
            // on, checkEdge1 measures how near the barycentric x or z coordinate is to zero
            // against a width of 0.008 times density. For example, density 2 gives width 0.016,
            // and x = 0.004 with z beyond the width gives 1 - 0.004/0.016 = 0.75.
            String glsl = "precision highp float;\n" +
                    "uniform float isDrawId;\n" +
                    "uniform float density;\n" +
                    "varying vec4 vColor;\n" +

                    "varying vec3 vBarycentric;\n" +
                    "varying vec3 vId;\n" +
                    "varying float vFlag;\n" +
                    "varying float vShowEdge;\n" +

                    "varying vec3 vEdgeColor;\n" +

                    "bool isTrue(float f) {\n" +
                    "    return f >= 0.5;\n" +
                    "}\n" +

                    "bool flagColoredOrHint(float f) {\n" +
                    "    return f >= 0.5;\n" +
                    "}\n" +

                    "bool flagHint(float f) {\n" +
                    "    return f >= 0.5 && f < 0.8;\n" +
                    "}\n" +

                    "bool flagColored(float f) {\n" +
                    "    return f > 0.9;\n" +
                    "}\n" +

                    "const float EDGE_WIDTH_STATIC = 0.008;\n" +

                    "float checkEdge1(vec3 centric) {\n" +
                    "    float edge_width = EDGE_WIDTH_STATIC * density;\n" +
                    "\n" +
                    "    float dx = edge_width - centric.x;\n" +
                    "    float dz = edge_width - centric.z;\n" +
                    "    if(dx >= 0.0 && dz >= 0.0) {\n" +
                    "        return sqrt(dx * dx + dz * dz) / edge_width;\n" +
                    "    }\n" +
                    "    if(dx >= 0.0) {\n" +
                    "        return 1.0 - (centric.x) / edge_width;\n" +
                    "    }\n" +
                    "\n" +
                    "    if(dz >= 0.0) {\n" +
                    "        return 1.0 - (centric.z) / edge_width;\n" +
                    "    }\n" +
                    "\n" +
                    "    return 0.0;\n" +
                    "}\n" +

                    "void main() {\n" +
                    "\n" +
                    "    if(isTrue(isDrawId)) {\n" +
                    "        gl_FragColor = vec4(vId, 1.0);\n" +
                    "        return;\n" +
                    "    }\n" +
                    "\n" +
                    "    if(flagColored(vFlag)) {\n" +
                    "        gl_FragColor = vColor;\n" +
                    "        return;\n" +

                    "    }\n" +

                    "    bool showEdge = vShowEdge > 0.5;\n" +
                    "    if(showEdge) {\n" +
                    "        float dEdge = checkEdge1(vBarycentric);\n" +
                    "        if(dEdge > 0.0) {\n" +
                    "            gl_FragColor = vec4(vEdgeColor * dEdge + vColor.xyz * (1.0 - dEdge), 1.0);\n" +
                    "            return;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    gl_FragColor = vColor;\n" +
                    "}";
            // The edge weight blends vEdgeColor with vColor, so 0.75 gives 75% edge colour and 0
            // gives plain vColor. When both x and z are within the width, the weight is the
            // distance from the point (width, width) divided by width.
            return glsl;
        }
        // This fallback reads the whole stream in 1024-byte chunks.
        InputStream inputStream = resources.openRawResource(resID);
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outputSteam.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // A read error is only logged, so the method returns whatever text was read before it,
            // possibly empty.
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Bytes are decoded with the platform default charset.
        return outputSteam.toString();
    }
}
