attribute vec3 vertexPosition;
attribute vec4 vertexColor;
attribute vec3 vertexBarycentric;
attribute vec3 vertexId;
attribute float vertexFlag;
attribute vec3 vertexNormal;
uniform mat4 perspectiveMat;
uniform mat4 transformMat;
uniform float hasNormal;
uniform float scale;
uniform float ignoreHint;
varying vec3 vBarycentric;
varying vec4 vColor;
varying vec3 vId;
varying float vFlag;
varying float vShowEdge;
varying vec3 vEdgeColor;
#define EDGE_COLOR_VEC3 vec3(0.35, 0.35, 0.35)
#define COLOR_HINT_ALHPA_MAX 0.5
#define COLOR_HINT_ALPHA_MIN 0.15
const float showGrayMaxScale = 2.0;

const vec3 gray_ratio = vec3(0.2125, 0.7154, 0.0721);

float calcGray(vec3 color) {
    float f = dot(color, gray_ratio);

    const float gray_max = 0.35;
    const float gray_min = 0.9;
    f = gray_max + (gray_min - gray_max) * f;

    return f;
}

vec3 diffuse2(vec3 transformedVertexNormal, vec3 vertexDiffuseReflectionConstant, vec3 inverseLightDirection);
vec3 ambient(vec3 vertexAmbientReflectionConstant);

void main() {
    gl_Position = perspectiveMat * transformMat * vec4(vertexPosition, 1.0);

    vBarycentric = vertexBarycentric;
    vId = vertexId;
    vFlag = vertexFlag;

    if(scale > 1.6) {
        vShowEdge = 1.0;
    } else {
        vShowEdge = 0.0;
    }

    vec3 fragColour;

    if(vFlag > 0.9) {
        fragColour = vertexColor.xyz;

    } else if(vFlag > 0.5 && ignoreHint < 0.5) { //hint
        float colorGray = calcGray(vertexColor.xyz);
        const float alphaEndScale = 2.0;
        const float alphaStartScale = 1.0;

        if(scale <= alphaStartScale) {
            float curGray = colorGray * (1.0 - COLOR_HINT_ALHPA_MAX) + COLOR_HINT_ALHPA_MAX * 0.0;
            fragColour = vec3(curGray, curGray, curGray);

        } else if(scale <= alphaEndScale) {
            //interpolation in (COLOR_HINT_ALHPA_MAX, COLOR_HINT_ALPHA_MIN)
            float hintAlpha = COLOR_HINT_ALHPA_MAX - (COLOR_HINT_ALHPA_MAX-COLOR_HINT_ALPHA_MIN) * (scale - alphaStartScale) / (alphaEndScale - alphaStartScale);
            float curGray = colorGray * (1.0 - hintAlpha) + hintAlpha * 0.0;
            fragColour = vec3(curGray, curGray, curGray);
        } else {
            fragColour = vec3(COLOR_HINT_ALHPA_MAX, COLOR_HINT_ALHPA_MAX, COLOR_HINT_ALHPA_MAX);
        }
    } else {
        if (scale > showGrayMaxScale) {
            fragColour = vec3(1.0, 1.0, 1.0);
        } else {
            float gray = calcGray(vertexColor.xyz);
            if (scale <= 1.0) {
                fragColour = vec3(gray, gray, gray);
            } else { //gray gradient by scale
                gray = gray + (1.0 - gray) * (scale - 1.0);
                fragColour = vec3(gray, gray, gray);
            }
        }
    }
    if(hasNormal < 0.5) { //no light
        vColor = vec4(fragColour, 1.0);
        vEdgeColor = EDGE_COLOR_VEC3;
    } else {
        vEdgeColor = vec3(0.0);
        const vec3 edge_color = EDGE_COLOR_VEC3;
        vec3 resultColor = vec3(0.0);
        vec3 transformedVertexNormal = normalize((perspectiveMat * transformMat * vec4(vertexNormal, 0.0)).xyz);
        vec3 inverseLightDirection = normalize(vec3(0.0, 0.0, -1.0));
        vec3 light = diffuse2(transformedVertexNormal, fragColour.xyz, inverseLightDirection);
        resultColor += light;
        light = diffuse2(transformedVertexNormal, edge_color, inverseLightDirection);
        vEdgeColor += light;
        light = ambient(fragColour.xyz);
        resultColor += light;
        light = ambient(edge_color);
        vEdgeColor += light;
        vec3 inverseLightDirection2 = normalize(vec3(0.0, 1.0, 0.0));
        light = diffuse2(transformedVertexNormal, fragColour.xyz, inverseLightDirection2);
        resultColor += light;
        light = diffuse2(transformedVertexNormal, edge_color, inverseLightDirection2);
        vEdgeColor += light;
        resultColor.x = clamp(resultColor.x, 0.0, fragColour.x);
        resultColor.y = clamp(resultColor.y, 0.0, fragColour.y);
        resultColor.z = clamp(resultColor.z, 0.0, fragColour.z);
        clamp(vEdgeColor, 0.0, 1.0);
        vColor = vec4(resultColor, 1.0);
    }
}
vec3 diffuse2(vec3 transformedVertexNormal, vec3 vertexDiffuseReflectionConstant, vec3 inverseLightDirection) {
    vec3 diffuseLightIntensity = vec3(0.2, 0.2, 0.2);
    float dotValue = dot(transformedVertexNormal, inverseLightDirection);
    if(dotValue >= 0.0) {
        dotValue = sqrt(dotValue);
    }
    float normalDotLight = max(0.0, dotValue);
    vec3 light = normalDotLight * vertexDiffuseReflectionConstant * diffuseLightIntensity;
    return light;
}
vec3 ambient(vec3 vertexAmbientReflectionConstant) {
    vec3 ambientLightIntensity = vec3(0.90, 0.90, 0.90);
    vec3 light = vertexAmbientReflectionConstant * ambientLightIntensity;
    return light;
}
