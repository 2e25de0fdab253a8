#version 150

in vec3 Position;

uniform mat4 ModelViewMat, ProjMat, WorldMatrix;

void main() {
    gl_Position = ProjMat * ModelViewMat * WorldMatrix * vec4(Position, 1.0);
}
