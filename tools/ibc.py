# Writes a gzip IBC3 clip pack in the layout PoseLayers.readPack reads:
# "IBC3", u8 clips; per clip: name, f32 length ticks, f32 rate, u16 samples, f32 hit tick, u8 flags
# (1 hold, 2 pinned; pinned adds f32 idle start), u16 bones; per bone: name, u8 has-position,
# samples*4 s16 quaternion parts (/32767), [samples*3 f32 positions]. Names: u8 length + UTF-8. Big-endian.
# Usage: python3 tools/ibc.py OUT.ibc   (edit CLIPS below)
import gzip, math, struct, sys

# name: (length ticks, samples per second, hit tick, flags, {bone: [(x, y, z, w) per sample]})
def nod(deg, n):  # n samples of a rotation about x from 0 up to deg and back
    return [(math.sin(a / 2), 0.0, 0.0, math.cos(a / 2))
            for a in (math.radians(deg) * math.sin(math.pi * i / (n - 1)) for i in range(n))]
def swing(deg, n):  # n samples of one full swing about x: forward by deg, back by deg, home
    return [(math.sin(a / 2), 0.0, 0.0, math.cos(a / 2))
            for a in (math.radians(deg) * math.sin(2 * math.pi * i / (n - 1)) for i in range(n))]
CLIPS = {"tackle": (20, 10, 8, 0, {"body": nod(30, 11), "head": nod(-20, 11)}),
         "cry": (30, 10, -1, 0, {"body": nod(10, 16), "head": nod(-35, 16)}),
         "ground_walk": (20, 10, -1, 0, {"legs": swing(25, 11), "body": nod(5, 11)})}

def text(s):
    b = s.encode("utf-8")
    return struct.pack(">B", len(b)) + b

out = b"IBC3" + struct.pack(">B", len(CLIPS))
for name, (length, rate, hit, flags, bones) in CLIPS.items():
    samples = len(next(iter(bones.values())))
    out += text(name) + struct.pack(">ffHfB", length, rate, samples, hit, flags) + struct.pack(">H", len(bones))
    for bone, quats in bones.items():
        out += text(bone) + b"\0" + b"".join(struct.pack(">h", round(c * 32767)) for q in quats for c in q)
with gzip.open(sys.argv[1], "wb") as f:
    f.write(out)
