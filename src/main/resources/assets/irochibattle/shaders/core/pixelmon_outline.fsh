#version 150

uniform vec4 OutlineColor;

out vec4 fragColor;

void main() {
    fragColor = OutlineColor;
}
