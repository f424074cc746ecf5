precision highp float;
uniform float isDrawId;
uniform float density;
varying vec4 vColor;
varying vec3 vBarycentric;
varying vec3 vId;
varying float vFlag;
varying float vShowEdge;
varying vec3 vEdgeColor;
bool isTrue(float f) {
    return f >= 0.5;
}
bool flagColoredOrHint(float f) {
    return f >= 0.5;
}
bool flagHint(float f) {
    return f >= 0.5 && f < 0.8;
}
bool flagColored(float f) {
    return f > 0.9;
}
const float EDGE_WIDTH_STATIC = 0.008;
float checkEdge1(vec3 centric) {
    float edge_width = EDGE_WIDTH_STATIC * density;

    float dx = edge_width - centric.x;
    float dz = edge_width - centric.z;
    if(dx >= 0.0 && dz >= 0.0) {
        return sqrt(dx * dx + dz * dz) / edge_width;
    }
    if(dx >= 0.0) {
        return 1.0 - (centric.x) / edge_width;
    }

    if(dz >= 0.0) {
        return 1.0 - (centric.z) / edge_width;
    }

    return 0.0;
}
void main() {

    if(isTrue(isDrawId)) {
        gl_FragColor = vec4(vId, 1.0);
        return;
    }

    if(flagColored(vFlag)) {
        gl_FragColor = vColor;
        return;
    }
    bool showEdge = vShowEdge > 0.5;
    if(showEdge) {
        float dEdge = checkEdge1(vBarycentric);
        if(dEdge > 0.0) {
            gl_FragColor = vec4(vEdgeColor * dEdge + vColor.xyz * (1.0 - dEdge), 1.0);
            return;
        }
    }
    gl_FragColor = vColor;
}
