#version 150

uniform sampler2D DiffuseSampler;
uniform vec2 InSize;
uniform float Radius, GlassCount, GlassSaturation, GlassCalm;
uniform float GlassX, GlassY, GlassW, GlassH, GlassR;
uniform float Glass1X, Glass1Y, Glass1W, Glass1H, Glass1R;
uniform float Glass2X, Glass2Y, Glass2W, Glass2H, Glass2R;

in vec2 texCoord;
out vec4 fragColor;

// Whether the window pixel p (from the top left) lies in the rounded rect x/y/w/h/r.
bool inside(vec2 p, float x, float y, float w, float h, float r) {
    vec2 halfSize = vec2(w, h) * 0.5;
    vec2 q = abs(p - vec2(x, y) - halfSize) - halfSize + r;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r <= 0.0;
}

void main() {
    vec2 p = vec2(texCoord.x, 1.0 - texCoord.y) * InSize;
    bool glass = (GlassCount > 0.5 && inside(p, GlassX, GlassY, GlassW, GlassH, GlassR))
        || (GlassCount > 1.5 && inside(p, Glass1X, Glass1Y, Glass1W, Glass1H, Glass1R))
        || (GlassCount > 2.5 && inside(p, Glass2X, Glass2Y, Glass2W, Glass2H, Glass2R));
    if (!glass) {
        fragColor = vec4(texture(DiffuseSampler, texCoord).rgb, 1.0);
        return;
    }
    // A 9x9 box blur spread over Radius pixels, then saturated and calmed toward grey.
    vec3 sum = vec3(0.0);
    for (int i = -4; i <= 4; i++) {
        for (int j = -4; j <= 4; j++) {
            sum += texture(DiffuseSampler, texCoord + vec2(i, j) * Radius / 4.0 / InSize).rgb;
        }
    }
    vec3 blur = sum / 81.0;
    vec3 grey = vec3(dot(blur, vec3(0.299, 0.587, 0.114)));
    blur = mix(grey, blur, GlassSaturation);
    fragColor = vec4(mix(blur, vec3(0.5), GlassCalm), 1.0);
}
