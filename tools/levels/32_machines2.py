# Machines the hero rides (J29c), from left to right (feet line y 335). B: where the balls start.
B = 1000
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
    ],
    texts=['Ride the machines.'])
