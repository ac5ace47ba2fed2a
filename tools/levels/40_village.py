# The village: cut-scenes, villagers to escort and the level scripting actors.
# Left to right: two cut-scenes (the first can be skipped), four camera controls (one a side), a
# camera control with a magic gate held by a check point, a lever (linker) that clears the hint text
# and raises a block, two villagers who leave at an event trigger, a third villager and a skeleton
# let loose by a linker and brought back by a generator, an event zone, two screen shakes,
# bystanders and animations, the level end. Actor ids (list positions) are used by VillageTest.
FLOOR = 431
MAP = dict(w=240, h=20, areas=[(0, 0, 18, 239, 19)])
A = []


def add(cls, base, params=()):
    A.append((cls, base, list(params)))
    return len(A) - 1


def box(x, y, l, t, r, b, flags=0, action=0):
    return (flags, action, x, y, l, t, r, b)


HERO = add(0, (0x68, 0, 96, FLOOR))
add(14, box(10, FLOOR, -10, -120, 10, 0, action=5))                  # death zone behind the start
add(5, (0x28, 3, 160, FLOOR - 60))                                  # indicator, animation only
add(42, (0x28, 0, 300, 200))                                        # background actor (z 110)
CAM_A = add(1, box(250, FLOOR, -10, -120, 10, 0), [0, 1])            # cut-scene 1, skippable
ELDER = add(27, (0x28, 0, 420, FLOOR))                              # walks in during cut-scene 1
CAM_B = add(1, box(560, FLOOR, -10, -120, 10, 0), [0, 0])            # cut-scene 2, not skippable
STONE = add(41, (0x28, 0, 640, FLOOR))                              # removed by cut-scene 2
BIRD = add(37, box(700, 300, -40, -200, 40, 200, 0x08))             # shown by cut-scene 2, flies off
CC_LEFT = add(9, box(900, FLOOR, 0, -400, 180, 40), [-1, -1, -1, 0])
CC_RIGHT = add(9, box(1400, FLOOR, -280, -400, -120, 40, action=1), [-1, -1, -1, 0])
CC_TOP = add(9, box(1320, 100, 0, -100, 180, 340, action=2), [-1, -1, -1, 0])
CC_BOTTOM = add(9, box(1540, 400, 0, -400, 180, 40, action=3), [-1, -1, -1, 0])
CHECK = add(14, (0x20, 1, 2000, FLOOR))                             # check point, holds the gate
CC_GATE = add(9, box(2100, FLOOR, -300, -400, 0, 40, action=1), [CHECK, -1, -1, 1])
HINT = add(4, box(2260, FLOOR, -100, -120, 100, 0, 0x08), [0, 14, 1, -1, 1, 4])
BLOCK = add(27, box(2420, FLOOR, -20, -40, 20, 0, 0x08, 2))         # raised by the auto-move trigger
MOVER = add(13, box(2420, FLOOR, -20, -40, 20, 0, 0x02), [BLOCK, 2, 0, -96, 24, 0, 0])
LEVER = add(12, box(2300, FLOOR, -40, -120, 40, 0, action=1), [CHECK, -1, HINT, MOVER, -1])
add(50, box(4200, FLOOR, -60, -120, 60, 0, action=9), [0, 10, 10])   # event zone: hit sparks
add(14, box(4400, FLOOR, -60, -120, 60, 0, action=2))                # vertical shake
add(14, box(4700, FLOOR, -60, -120, 60, 0, action=3))                # horizontal shake
SOLDIER = add(31, box(4900, FLOOR, -50, -120, 50, 0, 0x08, 7))
BAT = add(38, box(5050, 300, -50, -200, 50, 200, 0x08))
add(36, (0x28, 0, 5150, FLOOR))                                     # wave
add(39, (0x28, 0, 5200, FLOOR))                                     # ship
add(53, (0x28, 0, 5250, FLOOR))                                     # drakkar
add(54, (0x28, 0, 5300, 200))                                       # rain
add(6, (0x28, 0, 5400, FLOOR), [0, 1, 1])                           # foreground decoration
VILLAGER = [0, 1, 2, 3, 4, 5, 6, 1]                                 # actions 0-6, moving right
V1 = add(17, (0x28, 0, 2600, FLOOR), VILLAGER + [20, 0])
V2 = add(17, (0x28, 0, 2650, FLOOR), VILLAGER + [20, 0])
LEAVE = add(14, box(3000, FLOOR, -12, -120, 12, 0, action=6))        # the villagers leave
V3 = add(17, (0x28, 0, 3400, FLOOR), VILLAGER + [6, 0])
FOE = add(19, (0x2B, 0, 3690, FLOOR), [10, 0, 0, 0, 1])          # skeleton throwing bones, let loose by the linker
add(12, box(3580, FLOOR, -20, -120, 20, 0), [-1, -1, FOE, -1, -1])   # lets the skeleton loose
add(10, box(4000, FLOOR, -10, -120, 10, 0), [2, FOE])                # brings the skeleton back (count 2)
add(14, (0x20, 4, 5600, FLOOR))                                     # level end

LEVEL = dict(
    title='The village', map=MAP, actors=A,
    trailers=[
        (90, [(CAM_A, [(0, 1, 1, 300, 300, 0), (40, 3, 2, 420, 300, 0), (70, 2, -1, 300, 300, 0),
                       (89, 0, -1, 250, 300, 0)]),
              (ELDER, [(0, 0, -1, 420, FLOOR, 1), (40, 1, -1, 360, FLOOR, 1), (70, 0, -1, 360, FLOOR, 8)])]),
        (50, [(CAM_B, [(0, 6, -1, 0, 0, 0), (10, 4, 3, 640, 300, 2), (30, 5, 3, 640, 300, 0),
                       (45, 0, -1, 560, 300, 0)]),
              (STONE, [(0, 0, -1, 640, FLOOR, 0), (40, 0, -1, 640, FLOOR, 4)]),
              (BIRD, [(0, 0, -1, 700, 300, 2), (20, 0, -1, 700, 300, 0)])]),
    ],
    texts=['Monsters raid the village. Lead its people to safety.',
           'Elder: The beasts came in the night.', 'Elder: Take our people to the road.',
           'The ground shakes!', 'Press 2 at the lever to raise the block.'])
