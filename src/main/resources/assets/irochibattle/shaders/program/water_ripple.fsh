#version 150

uniform sampler2D DiffuseSampler;
uniform vec2 InSize;
uniform float CenterX, CenterY, Radius, Strength, Clock;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 d = texCoord - vec2(CenterX, CenterY);
    d.x *= InSize.x / InSize.y;
    float r = length(d);
    float wave = sin(r * 60.0 - Clock * 8.0) * max(0.0, 1.0 - r / max(Radius, 0.001));
    vec2 push = r > 0.0 ? normalize(d) * wave * Strength * 0.004 : vec2(0.0);
    fragColor = vec4(texture(DiffuseSampler, texCoord + push).rgb, 1.0);
}
