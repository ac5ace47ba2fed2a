# Machines the hero rides, from left to right (feet line y 335). B: where the balls start.
B = 1600
MAP = dict(w=200, h=22, areas=[
    (0, 0, 14, (B + 340) // 24, 21),                  # floor
    (0, 25, 13, 27, 13),                              # a bump one tile high at x 600: it stops the vehicle
    (0, (B + 340) // 24 + 1, 19, 199, 21),            # 120 px lower on (feet line 455): the first ball rolls off
])

LEVEL = dict(
    title='The harbour', map=MAP,
    actors=[
        (0, (0x68, 0, 48, 335), []),                  # 0 hero
        # 1 ball, active in view, rolling (action 2): press 10, max 100, fall -2 a frame, -, -, rolling 4, destroyed 5
        (22, (0x08, 2, B, 335, -12, -24, 12, 0), [10, 100, -2, 0, 0, 4, 5]),
        (22, (0x08, 2, B + 1500, 455, -12, -24, 12, 0), [10, 100, -2, 0, 0, 4, 5]),  # 2 the same ball further on
        (14, (0x20, 4, 4700, 455), []),               # 3 level end
        # 4 vehicle: hero faces right, -, ending 5 (no body box: it spares the hero), still 3, moving 4
        (8, (0x08, 3, 250, 335, -24, -40, 24, 0), [0, 1, 5, 3, 4]),
        (58, (0x08, 0, 780, 335, -8, -32, 8, 0), [6]),  # 5 switch: its hits raise chain ball 6
        # 6 chain ball lift (action 14) hanging from the top, at x 900 resting on the floor, rising up to 96 px
        (59, (0x08, 14, 900, 335, -12, -24, 12, 0), [-1, 0, 96, 900, 335, 14]),
        (32, (0x60, 0, 1100, 275), []),               # 7 anchor of the swing
        # 8 chain ball swing (action 15) hanging straight down from actor 7, 60 px: at once (param 1 = 0)
        (59, (0x08, 15, 1100, 335, -12, -24, 12, 0), [7, 0, 0, 1100, 335, 15]),
        (40, (0x08, 0, 1315, 335, -48, -24, 48, 0), [1]),  # 9 sea platform, 96 x 24 on the floor: HP 1
    ],
    texts=['Ride the machines.'])
