attribute vec3 vertexPosition;
attribute vec2 textCoord;
attribute float vertexFlag;
uniform mat4 perspectiveMat;
uniform mat4 transformMat;
varying vec2 vCoord;
varying float vFlag;
void main() {
    gl_Position = perspectiveMat * transformMat * vec4(vertexPosition, 1.0);
    vCoord = textCoord;
    vFlag = vertexFlag;
}
