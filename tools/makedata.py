#!/usr/bin/env python3
"""Writes the game's data files (placeholder art, texts, sounds, levels) into src/main/resources.

Layouts: shared/spec/data-files.md and shared/spec/sprite-format.md. Run: python3 tools/makedata.py
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def be(fmt, *v):
    return struct.pack('>' + fmt, *v)


def le(fmt, *v):
    return struct.pack('<' + fmt, *v)


def table(blocks):
    """Offset-table container: s16 count, s32 end offset of each block, then the blocks."""
    out, end = be('h', len(blocks)), 0
    for b in blocks:
        end += len(b)
        out += be('i', end)
    return out + b''.join(blocks)


# ---------------------------------------------------------------- sprites (little-endian inside)

def sprite(mods, colour, frames=None, aframes=None, anims=None, rects=False, fm_short=False, lead=True):
    """Flat one-colour sprite: 8888, 2 identical palettes of 1 colour, 1-colour I64RLE modules.
    mods [(w, h)]; frames [([(module, x, y)], [(x, y, w, h)])]; aframes [(frame, ticks)]; anims [(naf, first aframe)]."""
    flags = 0x01000001 | (0x100 if frames is not None else 0) | (0x8000 if rects else 0) \
        | (0x400 if fm_short else 0) | (0x10000 if anims is not None else 0)
    b = le('HIH', 991, flags, len(mods)) + b''.join(le('BB', w, h) for w, h in mods)
    if frames is not None:
        fms = [fm for f in frames for fm in f[0]]
        b += le('H', len(fms)) + b''.join(le('BhhB' if fm_short else 'BbbB', m, x, y, 0) for m, x, y in fms)
        if rects:
            rcs = [r for f in frames for r in f[1]]
            b += le('h', len(rcs)) + b''.join(le('bbBB', *r) for r in rcs)
        b += le('H', len(frames))
        start = 0
        for f in frames:
            b += le('BH', len(f[0]), start) + (le('b', len(f[1])) if rects else b'')
            start += len(f[0])
    if anims is not None:
        b += le('H', len(aframes)) + b''.join(le('BBbbB', f, t, 0, 0, 0) for f, t in aframes)
        b += le('H', len(anims)) + b''.join(le('BH', n, s) for n, s in anims)
    b += le('HBB', 0x8888, 2, 1) + le('I', colour) * 2 + le('H', 0x64F0)
    for w, h in mods:
        n = w * h
        data = bytes([255] * (n // 256) + ([n % 256 - 1] if n % 256 else []))
        b += le('h', len(data)) + data
    return (b'\0' + b) if lead else b


def actor(w, h, colour, attack=(), low=(), n_anims=151, attack_ticks=2, lasting=()):
    """Actor sprite, feet at the origin. Frame 0 body, 1 body + attack, 2 low body, 3 low body + attack.
    Rect 0 = body box, rect 1 = attack box (reaching 16 px past the front). Every anim: 2 aframes of 2 ticks
    (attack anims: of attack_ticks; the anims in lasting: of 40)."""
    body, low_body = (-(w // 2), -h, w, h), (-(w // 2), -(h // 2), w, h // 2)
    hit, low_hit = (0, -h, w // 2 + 16, h), (0, -(h // 2), w // 2 + 16, h // 2)
    frames = [([(0, -(w // 2), -h)], [body]), ([(0, -(w // 2), -h)], [body, hit]),
              ([(1, -(w // 2), -(h // 2))], [low_body]), ([(1, -(w // 2), -(h // 2))], [low_body, low_hit])]
    aframes = [(f, t) for t in (2, attack_ticks) for f in (0, 0, 1, 1, 2, 2, 3, 3)] + [(0, 2), (0, 40), (0, 40)]
    anims = [(2, 17 if a in lasting else 8 * (a in attack) + 2 * ((a in low) * 2 + (a in attack)))
             for a in range(n_anims)]
    return sprite([(w, h), (w, h // 2)], colour, frames, aframes, anims, rects=True)


def enemy(w, h, colour, attack=(), small=(), slow=()):
    """Actor sprite whose attack box (rect 1) reaches 16 px past both sides, for classes whose AI
    flips them either way. Frames 0 body, 1 body + attack; 2 and 3 the same for an 8x8 projectile
    centred on the origin (the anims in small). Every anim: 2 aframes of 2 ticks (those in slow: of 8)."""
    body, hit, ball = (-(w // 2), -h, w, h), (-(w // 2) - 16, -h, w + 32, h), (-4, -4, 8, 8)
    frames = [([(0, -(w // 2), -h)], [body]), ([(0, -(w // 2), -h)], [body, hit]),
              ([(1, -4, -4)], [ball]), ([(1, -4, -4)], [ball, ball])]
    aframes = [(f, 2) for f in (0, 0, 1, 1, 2, 2, 3, 3)] + [(0, 8), (0, 8)]
    anims = [(2, 8 if a in slow else 2 * ((a in small) * 2 + (a in attack))) for a in range(151)]
    return sprite([(w, h), (8, 8)], colour, frames, aframes, anims, rects=True)


def hud():
    """Interface sprite 7: frames 0..18, anims 0..17 of 1 aframe, aframes readable up to index 4."""
    return sprite([(8, 8)], 0xFFE0C040, [([(0, 0, 0)], [])] * 19, [(0, 1)] * 5, [(1, 0)] * 18)


def logo():
    """u16 length-1, then the sprite: anim 0 (1 aframe), anim 1 (20 aframes), 64x32 box at the centre."""
    s = sprite([(64, 32)], 0xFFFFFFFF, [([(0, -32, -16)], [])], [(0, 1)] * 20, [(1, 0), (20, 0)])
    return be('H', len(s) - 1) + s


def splash_and_font():
    """s32 length-1 + splash (opaque 240x320 from ten 240x32 strips, frames 0, 1, 2),
    u16 length-1 + big font (178 glyph frames of one rect; frame 0 = space 4 px, line height 10)."""
    splash = sprite([(240, 32)], 0xFF203040, [([(0, 0, 32 * i) for i in range(10)], []), ([], []), ([], [])],
                    fm_short=True)
    font = sprite([(5, 8)], 0xFFFFFFFF, [([], [(0, 0, 4, 10)])] + [([(0, 0, 0)], [(0, 0, 7, 10)])] * 177,
                  rects=True)
    return be('i', len(splash) - 1) + splash + be('H', len(font) - 1) + font


def tile_kit(colour):
    """128 modules of 24x24, no frames, no leading byte."""
    return sprite([(24, 24)] * 128, colour, lead=False)


HERO_ATTACK = [10, 12, 22, 23, 24, 25, 26, 27, 28, 29, 30, 41, 48, 60, 61, 77, 104, 105, 114, 124,
               129, 131, 132, 133, 136, 137, 140, 142]
HERO_LOW = [1, 2, 11, 12, 18, 41, 42, 125]

SHARED_SPRITES = [                                  # /ia, sprite ids 0..9
    enemy(24, 32, 0xFF806040, [3, 6, 12, 30, 40], slow=[4]),  # 0 werewolf (two-sided attack box; 6 thrown; hurt 4: 16 frames)
    actor(16, 16, 0xFF808080),                      # 1 decoration (also the indicator)
    actor(8, 8, 0xFFC0C0C0, [1]),                   # 2 weapon (anim 1 = thrown bone)
    actor(16, 32, 0xFFE0E0D0, [3, 4]),              # 3 skeleton
    actor(8, 12, 0xFF40E0FF, lasting=[7, 12]),      # 4 crystal: a spilled one lies 80 frames (7, 12) before it goes
    actor(6, 6, 0xFFC00000),                        # 5 blood
    actor(24, 48, 0xFF8040C0),                      # 6 magic gate
    hud(),                                          # 7 interface
    actor(20, 60, 0xFF2060C0, HERO_ATTACK, HERO_LOW, attack_ticks=4),  # 8 hero: attacks last 8 frames
    actor(20, 16, 0xFF604020, [4]),                 # 9 eagle
]
LEVEL_SPRITE = {                                    # /ib, sprite ids 10..41: those that differ from the default
    15: actor(48, 32, 0xFFD0A060),                  # villagers (a family: wide, so thrown bones reach it)
    26: actor(12, 8, 0xFFF0F0F0),                   # bird
    27: actor(10, 8, 0xFF402040),                   # small bat
    21: enemy(32, 56, 0xFF406030, [4, 5, 22], [11]),        # grendel (11: its thrown weapon, class 30)
    24: enemy(40, 40, 0xFF30A060, [5, 9]),                  # serpent head and body
    33: enemy(20, 56, 0xFFA06030, [10, 16, 23, 24, 25, 29, 30, 33, 35], [16, 17, 35]),  # frisian, axes
    37: enemy(40, 56, 0xFFC0A0E0, [], [8, 9]),  # mother (8, 9: light ball, class 52): a ball starts inside her
    39: enemy(8, 8, 0xFF303030, [1, 2, 3, 4], [0, 1, 2, 3, 4]),  # bomb (55) and dragon fireball (57)
    40: enemy(64, 40, 0xFFE0C000),                          # gold dragon
    11: actor(16, 32, 0xFF909090, [13]),            # objects (also poison): anim 13 strikes
    16: actor(24, 24, 0xFF404040, [7, 8]),          # ball and steel ball: rolling (7, 8) strikes
    17: actor(24, 96, 0xFF505060),                  # iron door: three tiles high
    12: sprite([(48, 24)], 0xFF805020, [([(0, -24, -24)], [(-24, -24, 48, 24)]), ([(0, -24, -24)], [])],
               [(0, 2), (0, 2), (1, 4), (1, 4)], [(2, 0)] * 5 + [(2, 2)], rects=True),  # vehicle: 5 ends, no box
    19: actor(24, 96, 0xFF807060),                  # stele wall: three tiles high
    32: actor(16, 16, 0xFFA0A0A0, [1, 2, 3, 6, 7, 8]),  # spikes: thrusts strike
    29: actor(96, 24, 0xFF307090),                  # sea platform: low and wide, under a thrown fireball's fall
    34: actor(72, 12, 0xFF806030),                  # wood platform: 72 wide, 12 thick
    36: sprite([(24, 16)], 0xFFE0E0C0, [([(0, -12, -16)], [(-12, -16, 24, 16)])], [(0, 2)] * 3, [(3, 0)] * 8,
               rects=True),                         # bone pile: anims of 3 aframes (it spills on aframe 1)
    41: actor(8, 32, 0xFF703010),                   # mangonel: narrow, so the hero can reach it past the ball
}
LEVEL_SPRITES = [LEVEL_SPRITE.get(i) or actor(16, 32, 0xFF707070) for i in range(10, 42)]

# ---------------------------------------------------------------- /c: classes and math tables

ENEMY_CLASSES = [2, 3, 19, 29, 34, 35, 44, 51, 56]
CLASS_ANIM = [8, -1, 0, 9, 1, 1, 10, 11, 12, -1, -1, -1, -1, -1, -1, 13,   # classes 0..15
              14, 15, 2, 3, 4, 5, 16, 16, 17, 18, 19, 20, 11, 21, 21, 22,   # classes 16..31
              -1, 23, 24, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 33, 34, 35,  # classes 32..47
              36, 11, -1, 37, 37, 38, 10, 39, 40, 39, 11, 16, 41, 6, 7]     # classes 48..62 (57: bomb sprite)
CLASS_Z = [70] * 63
for c, z in {0: 50, 1: 10, 4: 90, 5: 20, 6: 30, 18: 45, 20: 55, 21: 40, 27: 90, 42: 110}.items():
    CLASS_Z[c] = z
for c in ENEMY_CLASSES:
    CLASS_Z[c] = 60
CLASS_FLAGS = [0] * 63
for c in ENEMY_CLASSES:
    CLASS_FLAGS[c] = 0x01
for c in (7, 16):
    CLASS_FLAGS[c] = 0x02
CLASS_FLAGS[40] = 0x01                              # sea platform: listed with the enemies, so weapons hit it

TAN = [round(4096 * math.tan(2 * math.pi * i / 256)) for i in range(33)]
SIN = [round(4096 * math.sin(2 * math.pi * i / 256)) for i in range(65)]
COS = [SIN[64 - i] for i in range(65)]

# ---------------------------------------------------------------- /s: default active box per class

CLASS_BOX = [(0, 0, 0, 0)] * 63
for c, box in {0: (-20, -80, 20, 0), 2: (-200, -150, 200, 24), 19: (-200, -150, 200, 24),
               3: (-160, -200, 160, 120), 14: (-12, -120, 12, 0), 18: (-24, -48, 24, 24),
               20: (-16, -32, 16, 0)}.items():
    CLASS_BOX[c] = box
for c, box in {29: (-120, -120, 120, 24), 34: (-150, -150, 150, 24), 35: (-60, -60, 60, 24),
               44: (-200, -150, 200, 24), 51: (-160, -200, 160, 40), 56: (-200, -160, 200, 160)}.items():
    CLASS_BOX[c] = box                              # enemies and bosses of levels 20_*

# ---------------------------------------------------------------- levels

# One file a level in tools/levels, in file name order; each defines LEVEL = dict(title, map, actors, texts):
# map = dict(w, h, areas): physics layer (layer 2) of w x h tiles, air (-1) except the listed areas
# (code, first column, first row, last column, last row); code 0 ground, 8 one-way platform, others
# as data-files.md 2.3. Layer 1 draws kit 1 module 0 on solid codes and module 1 on platforms;
# layer 0 is 12x15 of kit 0 module 0.
# actors = [(class, (flags, action, x, y[, box left, top, right, bottom]), params)]; an actor's id is its
# index. Flags: 0x01 facing left, 0x02 not loadable, 0x08 visible, 0x20 class default box,
# 0x40 always active. y = feet line (floor top - 1). texts: the level text block, [0] = intro.
# Optional trailers = [(duration, [(actor id, [(frame, action, text id or -1, x, y, bits)])])]: cut-scene
# timelines, keyframe bits 1 flip, 2 hide (camera: shake), 4 deactivate, 8 kick-off (data-files.md 4.6).
LEVEL_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'levels')
LEVELS = []
for name in sorted(os.listdir(LEVEL_DIR)):
    if name.endswith('.py'):
        scope = {}
        with open(os.path.join(LEVEL_DIR, name)) as f:
            exec(f.read(), scope)
        LEVELS.append(scope['LEVEL'])


def map_block(m):
    phys = [[-1] * m['w'] for _ in range(m['h'])]
    for code, x0, y0, x1, y1 in m['areas']:
        for y in range(y0, y1 + 1):
            for x in range(x0, x1 + 1):
                phys[y][x] = code
    tiles = [[0xFF if c == -1 else (1 if c == 8 else 0) for c in row] for row in phys]
    b = be('b', 3)
    b += be('bhh', 0, 12, 15) + bytes(12 * 15)
    b += be('bhh', 1, m['w'], m['h']) + bytes(c for row in tiles for c in row)
    b += be('bhh', -1, m['w'], m['h']) + bytes(c & 0xFF for row in phys for c in row)
    return b


def scene_block(level, index):
    b = be('ihhhh', 0, 0, 0, len(level['actors']), 0)
    for cls, base, params in level['actors']:
        b += be('hbb', cls, len(base), len(params)) + b''.join(be('h', v) for v in base + tuple(params))
    hero = [a[0] for a in level['actors']].index(0)
    b += be('hb', hero, len(level.get('trailers', [])))
    for duration, timelines in level.get('trailers', []):
        b += be('hb', duration, len(timelines))
        for actor_id, keys in timelines:
            b += be('hb', actor_id, len(keys)) + b''.join(be('BBbhhB', *k) for k in keys)
    return b + be('b', 2 + index)


# ---------------------------------------------------------------- texts

COMMON = [
    'Select language', 'English', 'Language', 'More games', 'New game',             # 0-4
    'Start a new game? Progress will be lost.', 'Continue', 'Options', 'About', 'Help',  # 5-9
    'High scores', 'Exit', 'Sound: ', 'Resume', 'Main menu', 'Restart',             # 10-15
    'Restart from the last check point?', 'Lives', 'Game over', 'Difficulty: ',     # 16-19
    'Easy', 'Middle', 'Hard', 'Legend', 'Reset game', 'Reset all progress?',        # 20-25
    'The game has been reset.', 'Select', 'Back', 'Yes', 'OK', 'No', 'Next', 'Skip',  # 26-33
    'Not enough rage', 'All rights reserved.', 'Enable sound?',                     # 34-36
    'Monster Slayer|Version XXXX|AAAA|Thank you for playing.', 'Loading',           # 37-38
    'Exit the game?', 'Back to the main menu?', 'Press any key',                    # 39-41
    'Move: 4 and 6|Jump: 2|Crouch: 8|Attack: 5|Special: 0|Throw: *|Menu: left soft key',  # 42
    'You failed. Try again?', 'Did you like this game?', 'Chapter',                 # 43-45
] + [LEVELS[i]['title'] if i < len(LEVELS) else 'Chapter %d' % (i + 1) for i in range(14)] + [  # 46-59
    'Level finished', 'Enemies killed', 'Violent kills', 'Crystals', 'Lives used',  # 60-64
    'Achievement', 'Total score', 'Result',                                         # 65-67
    'Terrible', 'Not bad', 'Good', 'Cool', 'Brutal', 'Check point',                 # 68-73
    'Kills XXX|Crystals XXXX',                                                      # 74
    'The monsters are defeated and the land is at peace.',                          # 75
    'The monsters are gone, but the hero must still prove himself.',               # 76
    'Heroic king', 'Monster slayer', 'Demo', 'End of demo',                         # 77-80
    'Legend difficulty unlocked!', 'Power up', 'More games from the publisher',     # 81-83
]
IGP = ['Press 5 to get it', 'Press 5 to visit', 'Game 1', 'Game 2', 'Game 3', 'Special offers',
       "What's hot", 'Hot 1', 'Hot 2', 'Hot 3', 'Hot 4', 'More', 'Best sellers', 'Best 1', 'Best 2',
       'Best 3', 'Best 4', 'More', 'Catalog', 'Game of the week', 'Catalogue', 'Complete catalogue',
       'Catalog', 'Orange']
LANGUAGES = ['English', 'English 2']


def text_block(strings):
    return be('h', len(strings)) + b''.join(be('H', len(s.encode())) + s.encode() for s in strings)


def language_block(name):
    common = COMMON[:1] + [name] + COMMON[2:]
    return table([text_block(common), text_block(IGP)] + [text_block(l['texts']) for l in LEVELS])


# ---------------------------------------------------------------- sounds and images

# 120 bpm, 96 ticks a beat; the end of track comes after 23040 ticks (4 minutes of silence), so the
# music is still playing when the game or a test looks at it
SILENT_MIDI = b'MThd' + be('IHHH', 6, 0, 1, 96) + b'MTrk' + be('I', 13) \
    + bytes([0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0x81, 0xB4, 0x00, 0xFF, 0x2F, 0])


def png(w, h, rgb):
    def chunk(kind, data):
        return be('I', len(data)) + kind + data + be('I', zlib.crc32(kind + data))
    rows = (b'\0' + bytes(rgb) * w) * h
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', be('IIBBBBB', w, h, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')


# ---------------------------------------------------------------- files

S = len(LEVELS)
LEVEL_ANIM_BITS = sum(1 << k for k in range(10, 42))
FILES = {
    'c': be('bbb', 42, 10, S) + bytes(range(S)) + be('q', LEVEL_ANIM_BITS) * S
         + be('b', 63) + bytes(a & 0xFF for a in CLASS_ANIM) + bytes(CLASS_Z) + bytes(CLASS_FLAGS)
         + b''.join(be('h', v) for v in TAN + SIN + COS),
    't': table([language_block(name) for name in LANGUAGES]),
    'sou': table([b''] * 7 + [SILENT_MIDI] * 7),
    'logo.png': logo(),
    'lgs.png': png(160, 80, (64, 64, 64)),
    'ubi.png': png(160, 100, (192, 192, 192)),
    'f': splash_and_font(),
    'ia': table(SHARED_SPRITES),
    'ib': table(LEVEL_SPRITES),
    'l': table([tile_kit(0xFF6080A0), tile_kit(0xFF604020)]),
    'm': table([map_block(l['map']) for l in LEVELS]),
    's': b''.join(be('hhhh', *box) for box in CLASS_BOX) + table([scene_block(l, i) for i, l in enumerate(LEVELS)]),
}

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for name, data in FILES.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
        print('%-9s %6d bytes' % (name, len(data)))
