# Devices the hero works, from left to right on one floor (feet line y 335).
MAP = dict(w=200, h=16, areas=[
    (0, 0, 14, 199, 15),       # floor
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
        (14, (0x20, 4, 4700, 335), []),              # 8 level end
        # 9 object: can be damaged, hurt action 1, destroyed action 2, HP 20, bonus actor 10, not solid, no loop
        (7, (0x68, 0, 1350, 335), [1, 1, 2, 20, 10, 0, 0]),
        (20, (0x22, 6, 1355, 335), [10]),            # 10 its bonus: 1355 - 1350 = 5 crystals
        (16, (0x68, 0, 1550, 335), [1, 1, 2, 20, -1, 0]),  # 11 gate: as the object, no bonus
        (48, (0x68, 0, 1750, 335), [13, 13]),        # 12 bone pile: bonus 13 either way
        (20, (0x22, 6, 1753, 335), [10]),            # 13 its bonus: 3 crystals
        (43, (0x68, 0, 1950, 335), [6, 6, 0]),       # 14 spikes: waits 6, 6, first 0
        (12, (0x48, 0, 2150, 335, -20, -100, 20, 0), [-1, -1, 16, -1, -1]),  # 15 linker: lets the poison out
        (49, (0x2b, 13, 2150, 335), []),             # 16 poison, facing left: it strikes back at the linker box
        (33, (0x68, 0, 2350, 250), [10, -12]),       # 17 rope in the air: launches 10 px/frame on, 12 up
        (46, (0x68, 0, 2700, 347), [-4, 96, 0, 0, 0]),  # 18 wood platform: 4 px/frame up for 96 px, then back
        (23, (0x48, 0, 3000, 335, -12, -24, 12, 0), [-1, 21]),  # 19 steel ball: no slope point, wakes 21 when removed
        (26, (0x48, 0, 3132, 335, -12, -96, 12, 0), [0]),  # 20 wall in the ball's way: the rolling ball crushes it
        (32, (0x60, 0, 3400, 335), []),              # 21 aim point woken when the fired ball is gone
        (60, (0x48, 0, 3300, 335, -20, -40, 20, 0), []),  # 22 mangonel: loads the ball, fire/5 fires it
        # 23 camera control: right limit at x - 240 while actor 24 stands, with a magic gate (param 3 = 1)
        (9, (0x00, 1, 3800, 335, -300, -320, 0, 0), [24, -1, -1, 1]),
        (7, (0x68, 0, 3650, 335), [1, 1, 2, 10, -1, 0, 0]),  # 24 object the gate waits for
    ],
    texts=['Work the machines.'])
