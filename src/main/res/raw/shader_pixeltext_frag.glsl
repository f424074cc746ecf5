precision mediump float;

uniform sampler2D texture;
varying vec2 vCoord;
varying float vFlag;
const vec4 TEXT_COLOR = vec4(0.2,0.2,0.2,1.0);
bool flagColored(float f) {
    return f >= 0.5;
}

void main() {

    if(flagColored(vFlag)) {
        discard;
    }

    vec4 tcolor=texture2D(texture, vCoord);
    gl_FragColor = tcolor * TEXT_COLOR;
}
