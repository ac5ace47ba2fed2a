# Devices the hero works (J29c), from left to right on one floor (feet line y 335).
MAP = dict(w=120, h=16, areas=[
    (0, 0, 14, 119, 15),       # floor
])

LEVEL = dict(
    title='The machines', map=MAP,
    actors=[
        (0, (0x68, 0, 48, 335), []),                 # 0 hero
        # 1 crank: step 10, max 100, recover -2, bar, idle 0, ready 1, running 2, fires actor 2
        (15, (0x68, 0, 250, 335), [10, 100, -2, 0, 0, 1, 2, 2, -1, -1]),
        (32, (0x60, 0, 300, 335), []),               # 2 aim point fired by the crank
        # 3 iron door: step 20 a press, duration 100, recede -3, -, closed 0, opening 1, opened 2, wait 3, push 4
        (24, (0x48, 0, 460, 335, -40, -96, 40, 0), [20, 100, -3, 0, 0, 1, 2, 3, 4, 0]),
        (25, (0x68, 0, 650, 335), []),               # 4 stele
        (26, (0x48, 0, 860, 335, -12, -96, 12, 0), [1]),  # 5 wall: breaking it lets the stele go
        (14, (0x20, 1, 1000, 335), []),              # 6 checkpoint before the ceiling
        (28, (0x48, 8, 1150, 335, -30, -100, 30, 0), []),  # 7 ceiling
        (14, (0x20, 4, 2800, 335), []),              # level end
    ],
    texts=['Work the machines.'])
