# Climbing and sliding: a ledge, a hang wall, a climb wall, two narrow edges, an auto slope,
# a slide wall, from left to right on one floor.
# The slope's foot is 9 px (one step of the slide) above the feet line: the slide's last step off it ends
# on or above the floor, not in it (the floor pushed it back onto the slope, where it stuck).
MAP = dict(w=90, h=16, areas=[
    (0, 0, 14, 89, 15),        # floor: feet line y 335
    (9, 8, 11, 10, 13),        # low ledge of hang tiles: hang, climb up, drop
    (9, 18, 2, 21, 13),        # high wall of hang tiles: wall stick, jump up, jump off
    (5, 26, 5, 28, 13),        # climb zone (vines) down to the floor
    (8, 26, 4, 28, 4),         # platform above it: climb-up exit
    (11, 34, 8, 39, 8),        # narrow edge A
    (11, 42, 8, 47, 8),        # narrow edge B, two tiles on: turn, two-hand hold
    (0, 54, 11, 57, 13),       # high ground at the top of the slope
    (7, 66, 3, 67, 10),        # slide wall; the hero walks under it
])

LEVEL = dict(
    title='The cliffs', map=MAP,
    actors=[
        (0, (0x68, 0, 48, 335), []),                 # hero
        (11, (0x60, 0, 1391, 263), [2, 1]),          # slope top: partner 2, auto slope
        (11, (0x60, 0, 1487, 326), [1, 1]),          # slope foot: partner 1, 9 px above the feet line
        (14, (0x20, 4, 2100, 335), []),              # level end
    ],
    texts=['Climb the cliffs.'])
